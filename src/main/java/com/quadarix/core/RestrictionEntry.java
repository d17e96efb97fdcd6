/*
 * Gson-mapped pair of an index and its list of restriction strings.
 */
package com.quadarix.core;

import com.google.gson.annotations.SerializedName;

import java.util.List;

class RestrictionEntry {

    @SerializedName("index")
    public int index;

    @SerializedName("restrictions")
    public List<String> restrictions;

}
