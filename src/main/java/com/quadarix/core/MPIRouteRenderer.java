package com.quadarix.core;

import java.util.List;

/**
 * Draws a route on the map: its line, its start, end and stop markers, and fits the camera to it.
 */
public interface MPIRouteRenderer {
    void apply(List<MPPoint> points, int primaryColor, int secondaryColor, int bgWidth, int fgWidth,
               boolean animated, boolean repeat, long animationDuration,
               MPStopModel startViewModel, MPStopModel endViewModel, List<MPStopModel> stopIcons);

    void clear();

    void moveCamera(List<MPPoint> points, boolean animate, int durationMs, float tilt, MPCameraViewFitMode fitMode,
                    int top, int bottom, int start, int end);

    void setOnRouteMarkerClickedListener(MPOnRouteMarkerClickedListener listener);

    void setRouteStops(List<MPStopModel> stops);

    interface MPOnRouteMarkerClickedListener {
        /** START_MARKER or END_MARKER. */
        void onRouteMarkerClicked(String markerId);

        void onStopClicked(int legIndex);
    }
}
