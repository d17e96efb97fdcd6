/*
 * Callback that reports a location list, added locations, removed strings and an error.
 */
package com.quadarix.core;

import com.quadarix.core.errors.MIError;

import java.util.List;

interface DataLoadCallback
{
    void onResult( List<MPLocation> poiArrayList, List<MPLocation> added, List<String> removed, MIError error );
}
