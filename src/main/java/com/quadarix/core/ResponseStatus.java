package com.quadarix.core;

/**
 * The class of an HTTP status code.
 */
enum ResponseStatus {
    INFORMATIONAL, SUCCESS, REDIRECTION, CLIENT_ERROR, SERVER_ERROR, UNKNOWN
}
