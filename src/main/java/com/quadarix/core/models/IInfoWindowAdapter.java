package com.quadarix.core.models;

import android.content.Context;
import android.view.View;

/**
 * Makes the info window shown over a marker: getInfoWindow gives the whole window, or, when it
 * gives null, getInfoContents gives the contents of the provider's own frame.
 */
public abstract class IInfoWindowAdapter {
    private final Context context;

    public IInfoWindowAdapter(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public abstract View getInfoWindow(MPIMarker marker);

    public abstract View getInfoContents(MPIMarker marker);
}
