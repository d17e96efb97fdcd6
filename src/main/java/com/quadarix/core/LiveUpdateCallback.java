/*
 * Callback handed a response with its body text, a status code and a message.
 */
package com.quadarix.core;

interface LiveUpdateCallback {
    void onUpdate(final HttpResponse response, final String jsonData, final int code, final String message);
}
