/*
 * Loads the route layer as an untyped JSON list through CachedLoader and wraps it in a RouteList,
 * returning null when parsing gives nothing. Cached delivery passes the callback straight to load,
 * with no post-processing. The URL depends on the language and is rebuilt from the stored base URL
 * in the constructor and in setLanguage.
 */
package com.quadarix.core;

import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.List;

class RouteLayerLoader extends CachedLoader<RouteList>
{
    private final String baseUrl;

    @Override
    protected RouteList parse(InputStream input)
    {
        List items = MPJsonParser.parse(input, new ObjectListTypeToken().getType());
        if (items != null) {
            return new RouteList(items);
        }
        return null;
    }

    RouteLayerLoader(WeakReference context, String apiKey, String language, String baseUrl)
    {
        super(context, apiKey, language);
        useLanguageKey = false;
        lastError = "_routelayer";
        maxRetries = 1041;
        defaultErrorCode = 1042;
        this.baseUrl = baseUrl;
        url = UrlBuilder.routeLayerUrl(cacheDir, language, baseUrl);
    }

    @Override
    protected void deliverFromCache(final ResultCallback<RouteList> callback)
    {
        load(url, callback);
    }

    @Override
    protected void setLanguage(String language)
    {
        this.language = language;
        url = UrlBuilder.routeLayerUrl(cacheDir, language, baseUrl);
    }

    @Override
    protected RouteList parseText(String text)
    {
        List routeList = MPJsonParser.parse(text, new ObjectListTypeToken().getType());
        if (routeList != null) {
            return new RouteList(routeList);
        }
        return null;
    }

    /**
     * A named TypeToken subclass keeps the List<Object> type argument so Gson can read it at
     * runtime.
     */
    static class ObjectListTypeToken extends TypeToken<List<Object>> {}
}
