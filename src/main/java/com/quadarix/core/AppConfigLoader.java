/*
 * Fetches app config through the CachedLoader base: the constructor fills the base's lastError,
 * maxRetries and defaultErrorCode fields and builds the request url from the cache directory and
 * language, and the parse methods turn JSON text or a stream into an MPAppConfig.
 */
package com.quadarix.core;

import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.lang.ref.WeakReference;

/**
 * Asynchronous loader for app config data with built-in caching.
 *
 */
class AppConfigLoader extends CachedLoader
{

    /**
     * Named TypeToken subclass keeps the generic type MPAppConfig available at runtime for the
     * JSON parser.
     */
    static class AppConfigTypeToken extends TypeToken<MPAppConfig> {}

    AppConfigLoader(WeakReference appContext, String solutionId, String language)
    {
        super(appContext, solutionId, language);
        lastError = "_appconfig_";
        useLanguageKey = true;
        maxRetries = 1003;
        defaultErrorCode = 1004;
        url = UrlBuilder.appConfigUrl(cacheDir, language);
    }

    @Override
    protected void deliverFromCache(final ResultCallback cb)
    {
        load(url, cb);
    }

    @Override
    protected void setLanguage(String language) {
        this.language = language;
        // Rebuilding the url makes later loads use the new language.
        url = UrlBuilder.appConfigUrl(cacheDir, language);
    }

    @Override
    protected MPAppConfig parseText(String t) {
        return (MPAppConfig) MPJsonParser.parse(t, new AppConfigTypeToken().getType());
    }

    @Override
    protected MPAppConfig parse(InputStream t) {
        return (MPAppConfig) MPJsonParser.parse(t, new AppConfigTypeToken().getType() );
    }
}
