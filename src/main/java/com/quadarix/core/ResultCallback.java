package com.quadarix.core;

import com.quadarix.core.errors.MIError;

/**
 * The result is untyped; receivers cast it to the type the producing call delivers.
 */
interface ResultCallback {
    /**
     * Callback method to handle results
     *
     * @param result the result
     * @param err    possible errors
     */
    void onResult(Object result, MIError err);
}
