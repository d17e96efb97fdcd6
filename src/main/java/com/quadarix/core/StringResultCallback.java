package com.quadarix.core;

import com.quadarix.core.errors.MIError;

/**
 * String counterpart of ResultCallback. The result and the error arrive in one call.
 */
interface StringResultCallback {
    /**
     * Callback method to handle results
     *
     * @param result the result
     * @param err    possible errors
     */
    void onStringResult(String result, MIError err);
}
