package com.quadarix.core;

import com.quadarix.core.errors.MIError;

/**
 * The result is untyped; receivers cast it to the type the producing call delivers.
 */
interface ResultCallback<T> {
    /**
     * Callback method to handle results
     *
     * @param result the result
     * @param err    possible errors
     */
    void onResult(T result, MIError err);
}
