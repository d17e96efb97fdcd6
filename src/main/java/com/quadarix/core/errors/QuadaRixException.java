package com.quadarix.core.errors;

/**
 * Thrown where the SDK is used against its rules (not initialized, wrong thread, bad argument).
 */
public class QuadaRixException extends RuntimeException {
    public QuadaRixException(String message) {
        super(message);
    }
}
