/*
 * Callback that receives a distance matrix response and an error value.
 */
package com.quadarix.core;

import com.quadarix.core.errors.MIError;

public interface OnDistanceMatrixResultListener {
    void onDistanceMatrixResult(MPDistanceMatrixResponse response, MIError error);
}
