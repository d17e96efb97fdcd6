/*
 * Holds the solution's categories, with null turned into an empty list. Lookup by key scans the
 * list and ignores case.
 */
package com.quadarix.core;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * The solution's categories.
 */
public class MPCategoryCollection {
    private final List<MPCategory> categories;

    MPCategoryCollection(List<MPCategory> categories) {
        this.categories = categories != null ? categories : new ArrayList<>();
    }

    public List<MPCategory> getCategories() {
        return categories;
    }

    @Nullable
    public MPCategory getCategory(String key) {
        for (MPCategory c : categories) {
            // The first case-insensitive key match wins, and null means no match.
            if (c.getKey() != null && c.getKey().equalsIgnoreCase(key)) return c;
        }
        return null;
    }

    public int size() {
        return categories.size();
    }
}
