/*
 * Gson-mapped index number with a map of label strings.
 */
package com.quadarix.core;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

class LabelIndexData
{
    @SerializedName( "index" ) int index;
    @SerializedName( "labels"  ) HashMap<String, String> labels;
}
