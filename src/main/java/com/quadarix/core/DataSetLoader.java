/*
 * Loads the dataset for a set of venues in one language through the caching loader, building its
 * request URL with UrlBuilder.datasetUrl and turning JSON into MPDataSet with MPJsonParser.
 */
package com.quadarix.core;

import android.content.Context;

import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.Collection;

/**
 * Class for loading MPDataSet resources
 */
class DataSetLoader extends CachedLoader {

    /**
     * Kept so setLanguage can rebuild the URL with the same venues.
     */
    private final Collection venueIds;


    DataSetLoader(WeakReference<Context> contextRef, String cacheDir, String language, Collection venueIds) {
        super(contextRef, cacheDir, language);
        this.lastError = "_dataset_";

        this.venueIds = venueIds;

        this.useLanguageKey = true;
        this.maxRetries = 10;
        this.defaultErrorCode = 11;
        // The cache directory value is passed as the solution id of the dataset URL.
        this.url = UrlBuilder.datasetUrl(cacheDir, venueIds, language);

    }


    @Override
    protected void deliverFromCache(ResultCallback callback) {
        // Runs a full load, so when online this still sends a network request.
        this.load(this.url, callback);
    }


    @Override
    protected void setLanguage(String language) {
        this.language = language;
        // The URL is rebuilt so the next request carries the new language parameter.
        this.url = UrlBuilder.datasetUrl(cacheDir, venueIds, language);
    }

    /**
     * Load a Gson type directly from an inputstream
     */
    @Override
    protected MPDataSet parse(InputStream stream) {
        // The TypeToken supplies the Type that tells the parser to produce an MPDataSet.
        Type type = new TypeToken<MPDataSet>() {
        }.getType();

        MPDataSet dataSet = (MPDataSet) MPJsonParser.parse(stream, type);

        return dataSet;
    }

    @Override
    protected MPDataSet parseText(String stream) {
        Type type = new TypeToken<MPDataSet>() {
        }.getType();
        MPDataSet dataSet = (MPDataSet) MPJsonParser.parse(stream, type);

        return dataSet;
    }
}
