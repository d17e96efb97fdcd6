/*
 * Callback that receives a computed route together with an error value.
 */
package com.quadarix.core;

import com.quadarix.core.errors.MIError;

public interface OnRouteResultListener {
    void onRouteResult(MPRoute route, MIError error);
}
