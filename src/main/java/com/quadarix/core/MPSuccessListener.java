/*
 * Callback pair that reports only whether an operation succeeded or failed.
 */
package com.quadarix.core;

public interface MPSuccessListener {
    void onSuccess();

    void onFailure();
}
