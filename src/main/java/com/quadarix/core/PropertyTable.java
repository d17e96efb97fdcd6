/*
 * Gson-mapped table with one array of property names and one row of values per index;
 * getPropertyValues returns the row at that index.
 */
package com.quadarix.core;

import com.google.gson.annotations.SerializedName;

class PropertyTable
{
    @SerializedName("properties")
    private String[] propertyNames;

    @SerializedName("values")
    private String[][] propertyValues;

    public String[] getPropertyNames()
    {
        return propertyNames;
    }

    public String[] getPropertyValues(int index)
    {
        return propertyValues[index];
    }
}
