/*
 * Loads the venue list for one language by parsing a JSON array of MPVenue, from a stream or a
 * string, into an MPVenueCollection. Parsed collections are stored in the inherited memory cache
 * under cacheKey, and an existing entry is kept when the new collection is the same as it by
 * isSameAs. The request URL is built from cacheDir and the language, and is rebuilt whenever the
 * language changes.
 */
package com.quadarix.core;

import android.content.Context;

import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Venue collection API loader
 */

class VenueCollectionLoader extends CachedLoader<MPVenueCollection> {

    // For parsing
    static class VenueListTypeToken extends TypeToken<ArrayList<MPVenue>> { }

    @Override
    protected void putCached(Object obj) {
        // Expects an MPVenueCollection; the cast throws ClassCastException for any other type.
        storeCollection((MPVenueCollection)obj);
    }

    /**
     * Retrieve venue list for active language
     */
    @Override
    protected void deliverFromCache(ResultCallback<MPVenueCollection> callback) {
        // Delegates to load with the URL for the current language instead of reading memoryCache
        // directly.
        load(url, callback);
    }

    @Override
    protected MPVenueCollection parse(InputStream in) {
        // Returns null when the parser yields no list, so callers must handle a null collection.
        ArrayList<MPVenue> venues = MPJsonParser.parse(in, new VenueListTypeToken().getType());
        if (venues != null) {
            return new MPVenueCollection(venues);
        }
        return null;
    }

    /**
     * Keeps the cached instance when isSameAs reports no change, so holders of that instance keep
     * seeing the same object.
     */
    protected void storeCollection(MPVenueCollection collection) {
        String key = cacheKey();
        MPVenueCollection cachedCollection = memoryCache.get(key);
        boolean put = true;
        if ((cachedCollection != null) && (cachedCollection.isSameAs(collection))) {
            put = false;
        }
        if (put) {
            memoryCache.put(key, collection);
        }
    }

    VenueCollectionLoader(WeakReference<Context> owner, final String baseDir, final String language) {
        super(owner, baseDir, language);
        this.useLanguageKey = true;
        this.lastError = "_venues_";
        this.maxRetries = 1007;
        this.defaultErrorCode = 1008;
        // Built last, after the inherited fields are set, because the URL depends on cacheDir and
        // the language.
        url = UrlBuilder.venuesUrl(cacheDir, this.language);
    }

    @Override
    protected void setLanguage(String language) {
        this.language = language;
        // Rebuilds the URL so later loads use the new language.
        url = UrlBuilder.venuesUrl(cacheDir, this.language);
    }

    /**
     * Parses the given string into a new MPVenueCollection
     *
     * @param jsonStr The string representation of a list of MPVenue objects
     * @return a new MPVenueCollection, or null if nothing could be parsed
     */
    @Override
    protected MPVenueCollection parseText(String jsonStr) {
        // Same result as parse, but from text that is already loaded; null when nothing could be
        // parsed.
        ArrayList<MPVenue> venues = MPJsonParser.parse(jsonStr, new VenueListTypeToken().getType());
        if (venues != null) {
            return new MPVenueCollection(venues);
        }
        return null;
    }
}
