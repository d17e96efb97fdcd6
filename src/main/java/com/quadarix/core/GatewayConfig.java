/*
 * Gson-mapped gateway response holding backend URLs, a session token and auth settings;
 * toAuthDetails copies the three auth fields into a new MPAuthDetails.
 */
package com.quadarix.core;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;
import java.util.List;

class GatewayConfig
{
    @SerializedName("backendUrls")
    private String[]  backendUrls;

    @SerializedName("sessionToken")
    private String    sessionToken;

    @SerializedName("authIssuer")
    private String    authIssuer;

    @SerializedName("authRequired")
    private boolean   authRequired;

    @SerializedName("authClients")
    private List<Object> authClients;

    String getPrimaryBackendUrl()
    {
        // Only the first URL is used; an empty or missing array throws instead of returning null.
        return backendUrls[0];
    }

    MPAuthDetails toAuthDetails()
    {
        MPAuthDetails authDetails = new MPAuthDetails();
        authDetails.setAuthClients(authClients);
        authDetails.setAuthIssuer(authIssuer);
        authDetails.setAuthRequired(authRequired);
        return authDetails;
    }

    String getSessionToken()
    {
        return sessionToken;
    }

    @Override
    public String toString()
    {
        // Only URLs and the session token are printed, and the auth fields are left out.
        return "MPGateway{" +
                "mBackendUrls=" + Arrays.toString(backendUrls) +
                ", mSessionToken='" + sessionToken + '\'' +
                '}';
    }
}
