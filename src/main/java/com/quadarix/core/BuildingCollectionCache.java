/*
 * Loads a solution's building list from JSON, at a URL built from the cache directory, language
 * and solution id, and turns it into an MPBuildingCollection held in the inherited memory cache
 * under cacheKey(). Stream and text input go through the same parsing step. Changing language must
 * go through setLanguage so that url follows the new language. Storing goes through putCollection,
 * and clearing first clears every building before emptying the cache.
 */
package com.quadarix.core;

import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

class BuildingCollectionCache extends CachedLoader {

    private final String solutionId;

    @Override
    protected MPBuildingCollection parse(InputStream in) {
        // Deserialises a JSON array of buildings. A null result from the parser gives null instead
        // of an empty collection.
        ArrayList<MPBuilding> buildings = MPJsonParser.parse(
                in,
                new TypeToken<ArrayList<MPBuilding>>(){}.getType());

        if(buildings != null) {
            return new MPBuildingCollection(buildings);
        }

        return null;
    }

    @Override
    protected MPBuildingCollection parseText(String jsonText) {

        ArrayList<MPBuilding> buildings = MPJsonParser.parse(
                jsonText,
                new TypeToken<ArrayList<MPBuilding>>(){}.getType());

        if(buildings != null) {
            return new MPBuildingCollection(buildings);
        }

        return null;
    }

    @Override
    protected void setLanguage(String language) {
        this.language = language;
        this.url = UrlBuilder.buildingsUrl(cacheDir, language, solutionId);
    }

    @Override
    protected void putCached(Object collection) {
        putCollection((MPBuildingCollection) collection);
    }

    /**
     * An equal collection (by isEqualTo) leaves the existing cache entry untouched, so its object
     * identity survives a reload with unchanged data.
     */
    protected void putCollection(MPBuildingCollection collection) {
        String id = cacheKey();

        MPBuildingCollection existingBuildings = (MPBuildingCollection) memoryCache.get(id);

        // Only cache the model if it is different from the cached version.
        if (existingBuildings == null || !existingBuildings.isEqualTo(collection)) {
            memoryCache.put(id, collection);
        }
    }

    // Clear all cached buildings
    @Override
    protected void clearCache() {
        if (memoryCache != null) {
            // Each building's clear() runs before the map is emptied. The loop walks the list from
            // the end down to index 0.
            for (Map.Entry entrySet : (Set<Map.Entry>) memoryCache.entrySet()) {
                MPBuildingCollection collection = (MPBuildingCollection) entrySet.getValue();
                int i = collection.buildings.size();
                while (--i >= 0) {
                    ((MPBuilding) collection.buildings.get(i)).clear();
                }
            }
            memoryCache.clear();
        }
    }

    @Override
    protected void deliverFromCache(ResultCallback callback) {
        // Serving from cache is delegated to load with the current url and callback, so the
        // language set last decides which entry is used.
        load(url, callback);
    }

    BuildingCollectionCache(WeakReference callback, String langParam, String cacheDir, String solutionId) {
        super(callback, langParam, cacheDir);

        useLanguageKey = true;
        lastError = "_buildings_";

        maxRetries = 1009;
        defaultErrorCode = 1010;

        this.solutionId = solutionId;
        this.url = UrlBuilder.buildingsUrl(this.cacheDir, language, solutionId);
    }
}
