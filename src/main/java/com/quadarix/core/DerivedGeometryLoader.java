/*
 * Loads a JSON list of derived geometries of one type and wraps it in a GeometryMap tagged with
 * that type, using the caching and retry handling inherited from CachedLoader. The constructor
 * fixes the type, solution id and URL. Stream parsing and text parsing decode the same element
 * type. Cached delivery loads the same URL again through load.
 */
package com.quadarix.core;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

class DerivedGeometryLoader extends CachedLoader
{

    @Override
    protected GeometryMap parse(InputStream in) {
        // The anonymous TypeToken subclass keeps the generic ArrayList<MPDerivedGeometry> type at
        // runtime, so each element is built as MPDerivedGeometry and not as a generic map.
        List<MPDerivedGeometry> list = MPJsonParser.parse(in, new TypeToken<ArrayList<MPDerivedGeometry>>(){}.getType());
        return new GeometryMap(list, geometryType);
    }

    private final String geometryType;
    private final Gson gson;
    private final String solutionId;

    DerivedGeometryLoader(WeakReference contextRef, String geometryType, String quadaRixLanguage, String solutionId)
    {
        super(contextRef, quadaRixLanguage, null);

        this.geometryType = geometryType;

        useLanguageKey = true;

        lastError = "_derivedgeometry_";

        // Only "wall", "extrusion" and "floorplan" get a type-specific maxRetries value; any other
        // type keeps the inherited one. A null type throws here, because a switch on a String
        // dereferences it.
        switch (geometryType)
        {
            case "wall":
                maxRetries = 1045;
                break;
            case "extrusion":
                maxRetries = 1046;
                break;
            case "floorplan":
                maxRetries = 1043;
                break;
        }

        defaultErrorCode = 1044;

        this.solutionId = solutionId;

        // cacheDir is not declared in this class, so its value is whatever the superclass holds
        // after the super call above.
        url = UrlBuilder.derivedGeometryUrl(geometryType, cacheDir, solutionId);
        gson = new GsonBuilder().registerTypeAdapter(MPGeometry.class, new MPLocationGeometryDeserializer()).create();
    }

    @Override
    protected void deliverFromCache(ResultCallback callback)
    {
        load(url, callback);
    }

    @Override
    protected void setLanguage(String quadaRixLanguage)
    {
        // The language argument is not part of the URL; the URL is rebuilt from the same type,
        // cache directory and solution id the constructor used.
        url = UrlBuilder.derivedGeometryUrl(geometryType, cacheDir, solutionId);
    }

    @Override
    protected GeometryMap parseText(String jsonText)
    {
        List<MPDerivedGeometry> list = MPJsonParser.parse(jsonText, new TypeToken<ArrayList<MPDerivedGeometry>>(){}.getType());
        return new GeometryMap(list, geometryType);
    }
}
