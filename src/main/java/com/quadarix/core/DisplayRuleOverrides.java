/*
 * Gson maps the JSON keys "selection" and "highlight" onto two immutable display rules.
 */
package com.quadarix.core;

import com.google.gson.annotations.SerializedName;

class DisplayRuleOverrides
{
    @SerializedName("selection")
    MPImmutableDisplayRule selection;
    @SerializedName("highlight")
    MPImmutableDisplayRule highlight;
}
