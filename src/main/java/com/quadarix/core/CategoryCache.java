/*
 * Loads a solution's category list for one language through CachedLoader, turning JSON from a
 * stream or string into an MPCategoryCollection. The constructor and setLanguage build the request
 * URL from the cache directory and language, and deliverFromCache loads that URL.
 */
package com.quadarix.core;

import android.content.Context;

import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

class CategoryCache extends CachedLoader<MPCategoryCollection> {

    @Override
    protected MPCategoryCollection parse(InputStream stream){
        ArrayList<MPCategory> collection = MPJsonParser.parse(stream, new TypeToken<ArrayList<MPCategory>>(){}.getType());
        // A null parse result yields null, not an empty collection; parseText keeps the same rule.
        return collection == null ? null : new MPCategoryCollection(collection);
    }

    CategoryCache(WeakReference<Context> context, String solutionId, String lang) {
        super(context, solutionId, lang);
        useLanguageKey = true;
        lastError = "_categories_";
        maxRetries = 1011;
        defaultErrorCode = 1012;
        url = UrlBuilder.categoriesUrl(this.cacheDir, this.language);
    }

    @Override
    protected void deliverFromCache(ResultCallback callback){
        load(url, callback);
    }

    @Override
    protected void setLanguage(String lang) {
        this.language = lang;
        // The URL is rebuilt because the constructor derived it from the old language; otherwise
        // deliverFromCache would keep loading the previous language.
        url = UrlBuilder.categoriesUrl(cacheDir, lang);
    }

    @Override
    protected MPCategoryCollection parseText(String data) {
        ArrayList<MPCategory> collection = MPJsonParser.parse(data, new TypeToken<ArrayList<MPCategory>>(){}.getType());
        return collection == null ? null : new MPCategoryCollection(collection);
    }
}
