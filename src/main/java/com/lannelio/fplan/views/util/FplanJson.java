/*
 * Turns the JSON text of an array into an array of Exhibitor, Booth or Category by handing each
 * object to that type's fromJson. The result has one element per array entry, in the same order.
 * The class has only static methods and a private constructor, so it is never instantiated.
 */
package com.lannelio.fplan.views.util;

import com.lannelio.fplan.views.model.Booth;
import com.lannelio.fplan.views.model.Category;
import com.lannelio.fplan.views.model.Exhibitor;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Reads the lists the page returns: the JSON text of an array of objects.
 */
public final class FplanJson {
    private FplanJson() {
    }

    /**
     * Text that is not a JSON array, or an entry that is not an object, throws JSONException; "[]"
     * gives an empty array.
     */
    public static Exhibitor[] parseExhibitors(String json) throws JSONException {
        JSONArray array = new JSONArray(json);
        Exhibitor[] result = new Exhibitor[array.length()];
        for (int i = 0; i < result.length; i++) result[i] = Exhibitor.fromJson(array.getJSONObject(i));
        return result;
    }

    public static Booth[] parseBooths(String json) throws JSONException {
        JSONArray array = new JSONArray(json);
        Booth[] result = new Booth[array.length()];
        for (int i = 0; i < result.length; i++) result[i] = Booth.fromJson(array.getJSONObject(i));
        return result;
    }

    public static Category[] parseCategories(String json) throws JSONException {
        JSONArray array = new JSONArray(json);
        Category[] result = new Category[array.length()];
        for (int i = 0; i < result.length; i++) result[i] = Category.fromJson(array.getJSONObject(i));
        return result;
    }
}
