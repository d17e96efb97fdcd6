/*
 * Loads the app's user roles through the cached-loader base class, parsing a JSON array of roles
 * from either a stream or a string into a role collection. The URL depends on the cache directory
 * and the language and is rebuilt when the language changes. Serving from cache simply loads that
 * URL through the base class.
 */
package com.quadarix.core;

import android.content.Context;

import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;

class UserRoleCache extends CachedLoader {

    @Override
    protected MPUserRoleCollection parse(InputStream inputStream) {
        Type type = new TypeToken<ArrayList<MPUserRole>>() {
        }.getType();
        ArrayList<MPUserRole> userRoles = (ArrayList<MPUserRole>) MPJsonParser.parse(inputStream, type);

        // A null parse result becomes an empty collection, so this method never returns null.
        if (userRoles == null) {
            userRoles = new ArrayList<>(0);
        }

        return new MPUserRoleCollection(userRoles);
    }

    UserRoleCache(WeakReference<Context> context, String solutionId, String language) {
        super(context, solutionId, language);
        // The cache is keyed by language, which is why setLanguage rebuilds url.
        useLanguageKey = true;
        lastError = "_userroles_";
        maxRetries = 1038;
        defaultErrorCode = 1039;
        url = UrlBuilder.appUserRolesUrl(this.cacheDir, this.language);
    }

    @Override
    protected void deliverFromCache(ResultCallback callback) {
        load(url, callback);
    }

    @Override
    protected void setLanguage(String language) {
        this.language = language;
        // Rebuilt so later loads use the URL for the new language.
        url = UrlBuilder.appUserRolesUrl(cacheDir, language);
    }

    @Override
    protected MPUserRoleCollection parseText(String text) {
        Type type = new TypeToken<ArrayList<MPUserRole>>() {
        }.getType();
        ArrayList<MPUserRole> userRoles = (ArrayList<MPUserRole>) MPJsonParser.parse(text, type);

        if (userRoles == null) {
            userRoles = new ArrayList<>(0);
        }

        return new MPUserRoleCollection(userRoles);
    }

}
