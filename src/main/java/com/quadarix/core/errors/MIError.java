/*
 * Carries an SDK error code with an optional message, HTTP status and details list. Each
 * constructor fills only the fields it takes and leaves the rest null or zero. The enum
 * constructors and the copy constructor delegate to the forms that take a code and message.
 */
package com.quadarix.core.errors;

import java.util.List;

/**
 * An SDK error: a numeric code, an optional message and, for network errors, the HTTP status.
 */
public class MIError {
    public final int code;
    public String message;
    public int httpStatusCode;
    public List<?> details;

    public MIError(int code) {
        this.code = code;
    }

    public MIError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * The message stays null here, so toString prints message='null'.
     */
    public MIError(int code, int httpStatusCode) {
        this.code = code;
        this.httpStatusCode = httpStatusCode;
    }

    public MIError(int code, String message, int httpStatusCode) {
        this.code = code;
        this.message = message;
        this.httpStatusCode = httpStatusCode;
    }

    public MIError(int code, List<?> details) {
        this.code = code;
        this.details = details;
    }

    public MIError(MIErrorEnum error) {
        this(error.code, error.message);
    }

    public MIError(MIErrorEnum error, String message) {
        this(error.code, message);
    }

    /**
     * The copy shares the source's details list, because only the reference is assigned.
     */
    public MIError(MIError error) {
        this(error.code, error.message, error.httpStatusCode);
        this.details = error.details;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "MIError{code=" + code + ", message='" + message + "', httpStatusCode=" + httpStatusCode + '}';
    }
}
