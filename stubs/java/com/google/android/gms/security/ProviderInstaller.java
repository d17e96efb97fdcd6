/*
 * Stand-in for Google Play services' ProviderInstaller (com.google.android.gms:play-services-basement),
 * which is not served on Maven Central. With no Play services on the device there is no newer
 * security provider to install: the platform's own provider stays in use.
 */
package com.google.android.gms.security;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

public class ProviderInstaller {
    private ProviderInstaller() {
    }

    public static void installIfNeeded(Context context)
            throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
        if (context == null) {
            throw new IllegalArgumentException("Context must not be null");
        }
    }
}
