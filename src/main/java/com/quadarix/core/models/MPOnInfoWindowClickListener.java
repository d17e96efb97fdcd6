/*
 * Called with the marker whose info window was clicked, or closed when set as the close listener.
 */
package com.quadarix.core.models;

public interface MPOnInfoWindowClickListener {
    void onInfoWindowClick(MPIMarker marker);
}
