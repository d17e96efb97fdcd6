package com.quadarix.core;

/**
 * The user's authorisation for the booking service: an access token sent with every booking call.
 */
public class MPBookingAuthConfig {
    private final String accessToken;

    public MPBookingAuthConfig(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
