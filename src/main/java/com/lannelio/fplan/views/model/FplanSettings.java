/*
 * Holds the floor plan view's configuration: the page URL, whether to focus on the first position,
 * two location provider slots and the event listener. Every setter returns the same instance, so
 * settings can be built in one chained expression such as new
 * FplanSettings().setUrl(u).setListener(l).
 */
package com.lannelio.fplan.views.model;

import com.lannelio.fplan.views.FplanEventListener;

/**
 * What the floor plan view loads and who hears from it. A location provider, when set, replaces the
 * browser's geolocation.
 */
public class FplanSettings {
    private String url;
    /**
     * Defaults to true, but as a boxed Boolean it can be set to null, and unboxing a null value
     * throws NullPointerException.
     */
    private Boolean focusOnFirstPosition = true;
    /**
     * Kept apart from customLocationProvider with its own getter and setter; nothing here picks
     * between the two.
     */
    private LocationProvider locationProvider;
    private LocationProvider customLocationProvider;
    private FplanEventListener listener;

    /**
     * A source of the visitor's position inside the venue.
     */
    public interface LocationProvider {
    }

    public String getUrl() {
        return url;
    }

    public FplanSettings setUrl(String url) {
        this.url = url;
        return this;
    }

    public Boolean getFocusOnFirstPosition() {
        return focusOnFirstPosition;
    }

    public FplanSettings setFocusOnFirstPosition(Boolean focusOnFirstPosition) {
        this.focusOnFirstPosition = focusOnFirstPosition;
        return this;
    }

    public LocationProvider getLocationProvider() {
        return locationProvider;
    }

    public FplanSettings setLocationProvider(LocationProvider locationProvider) {
        this.locationProvider = locationProvider;
        return this;
    }

    public LocationProvider getCustomLocationProvider() {
        return customLocationProvider;
    }

    public FplanSettings setCustomLocationProvider(LocationProvider customLocationProvider) {
        this.customLocationProvider = customLocationProvider;
        return this;
    }

    public FplanEventListener getListener() {
        return listener;
    }

    public FplanSettings setListener(FplanEventListener listener) {
        this.listener = listener;
        return this;
    }
}
