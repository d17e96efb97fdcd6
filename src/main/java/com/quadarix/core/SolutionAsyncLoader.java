/*
 * Loads the solution document through CachedLoader and parses it into an MPSolution, attaching the
 * loader's cache directory to each non-null result.
 */
package com.quadarix.core;

import android.content.Context;

import androidx.annotation.Keep;

import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.lang.ref.WeakReference;

/**
 * Loads the QuadaRix solution asynchronously
 */

final class SolutionAsyncLoader extends CachedLoader
{
    @Keep
    static class MPSolutionTypeToken extends TypeToken<MPSolution> { }

    @Override
    protected MPSolution parse(InputStream is)
    {
        MPSolution data = MPJsonParser.parse(is, new MPSolutionTypeToken().getType());

        if(data != null) data.setCacheDir(this.cacheDir);

        return data;
    }

    SolutionAsyncLoader(WeakReference<Context> wrApplicationContext, String cacheDirectory)
    {
        super(wrApplicationContext, cacheDirectory, null);
        // The solutions URL does not depend on language, and setLanguage below rebuilds the same
        // URL and ignores its argument.
        this.useLanguageKey = false;

        this.lastError = "_solutions";

        this.maxRetries = 1001;
        this.defaultErrorCode = 1002;

        this.url = UrlBuilder.solutionsUrl(this.cacheDir);
    }

    @Override
    protected void deliverFromCache(ResultCallback callback)
    {
        // Cached delivery goes through load with the same solutions URL.
        load(this.url, callback);
    }

    @Override
    protected void setLanguage(String lang)
    {
        this.url = UrlBuilder.solutionsUrl(this.cacheDir);
    }

    @Override
    protected MPSolution parseText(String text)
    {
        MPSolution data = MPJsonParser.parse(text, new MPSolutionTypeToken().getType());

        if(data != null) data.setCacheDir(this.cacheDir);

        return data;
    }

}
