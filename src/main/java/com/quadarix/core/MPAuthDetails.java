/*
 * Holds the authentication settings that Gson reads from JSON: the auth clients, the issuer, and
 * whether authentication is required. The setters and constructor are package-private, so only
 * this package fills the object and callers outside it can only read.
 */
package com.quadarix.core;

import com.google.gson.annotations.SerializedName;

import java.util.List;

@SuppressWarnings("unused")
public class MPAuthDetails {
    @SuppressWarnings("CanBeFinal")
    @SerializedName("authClients")
    private List<Object> authClients;

    @SuppressWarnings("CanBeFinal")
    @SerializedName("authRequired")
    private boolean authRequired;

    @SuppressWarnings("CanBeFinal")
    @SerializedName("authIssuer")
    private String authIssuer;

    /**
     * Takes a raw List, so its elements are not type checked on assignment.
     */
    void setAuthClients(List authClients) {
        this.authClients = authClients;
    }

    void setAuthIssuer(String authIssuer) {
        this.authIssuer = authIssuer;
    }

    void setAuthRequired(boolean authRequired) {
        this.authRequired = authRequired;
    }

    MPAuthDetails() {}

    public List<Object> getAuthClients() {
        return authClients;
    }

    public String getAuthIssuer() {
        return authIssuer;
    }

    public boolean isAuthRequired() {
        return authRequired;
    }

}
