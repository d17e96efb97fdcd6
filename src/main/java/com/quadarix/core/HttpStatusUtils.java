/*
 * Sorts an HTTP status code into its hundreds class, from informational to server error, with
 * UNKNOWN for codes outside 100 to 599.
 */
package com.quadarix.core;

/**
 * Maps HTTP status codes to their class.
 */
final class HttpStatusUtils {
    private HttpStatusUtils() {
    }

    static ResponseStatus statusOf(int code) {
        if (code >= 100 && code < 200) return ResponseStatus.INFORMATIONAL;
        if (code >= 200 && code < 300) return ResponseStatus.SUCCESS;
        if (code >= 300 && code < 400) return ResponseStatus.REDIRECTION;
        if (code >= 400 && code < 500) return ResponseStatus.CLIENT_ERROR;
        if (code >= 500 && code < 600) return ResponseStatus.SERVER_ERROR;
        return ResponseStatus.UNKNOWN;
    }

    /**
     * True only for codes 200 to 299, so a 304 counts as not successful.
     */
    static boolean isSuccessful(int code) {
        return statusOf(code) == ResponseStatus.SUCCESS;
    }
}
