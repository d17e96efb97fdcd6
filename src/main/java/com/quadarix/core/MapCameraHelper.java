package com.quadarix.core;

import com.quadarix.core.models.MPCameraEvent;
import com.quadarix.core.models.MPCameraEventListener;
import com.quadarix.core.models.MPCameraPosition;
import com.quadarix.core.models.MPIMapProvider;
import com.quadarix.core.models.MPLatLngBounds;

/**
 * Helper class providing utility methods for moving and animating the camera on the map.
 *
 */
abstract class MapCameraHelper {

    /**
     * Static method for moving or animating the camera to a specific position, keeping the <b>tilt</b> and <b>bearing</b>
     * of the given camera position.
     *
     * @param provider the MPIMapProvider implementation in current use.
     * @param cameraPosition  The current <code>MPCameraPosition</code>, used for tilt, bearing and the fallback zoom.
     * @param point the location where we want the map's center to be located.
     * @param animate uses the built-in MapViews <code>animate()</code> implementation if set to true. Otherwise it uses the built-in MapViews <code>move()</code> function.
     * @param zoom  The zoom level to set for the given move/animate operation. Replaced by the solution's automated zoom limit when one is set.
     * @param durationMs  use a value other than 0 to override the default duration of the animation.
     * @param listener Listen for when the camera move or animation is complete.
     */
    static void moveOrAnimateToPosition(final MPIMapProvider provider, final MPCameraPosition cameraPosition,
                                        final MPPoint point, final boolean animate, final float zoom, final int durationMs, MPCameraEventListener listener) {
        // A null provider, camera position or point makes this a silent no-op, and the listener is
        // never called.
        if (provider == null || cameraPosition == null || point == null) {
            return;
        }

        // The solution's automated zoom limit, when set, replaces the caller's zoom entirely, even
        // an explicit one.
        float z = zoom;

        if (QuadaRix.getSolution() != null && QuadaRix.getSolution().getConfig().getAutomatedZoomLimit() != null) {
            z = QuadaRix.getSolution().getConfig().getAutomatedZoomLimit().floatValue();
        }

        // A zoom of 0 or less keeps the current zoom. For example, zoom 0 with no limit leaves the
        // zoom unchanged, and so does a limit of 0.
        final MPCameraPosition pos = new MPCameraPosition.Builder()
                .setTarget(point.getLatLng())
                .setZoom(z > 0 ? z : cameraPosition.getZoom())
                .setTilt(cameraPosition.getTilt())
                .setBearing(cameraPosition.getBearing())
                .build();

        if (animate) {

            // A duration of 0 leaves the animation length to the camera operator's default. The
            // listener is passed either way.
            if (durationMs == 0) {
                provider.getCameraOperator().animateCamera(pos, listener);
            } else {
                provider.getCameraOperator().animateCamera(pos, durationMs, listener);
            }

        } else {

            // A plain move takes no callback, so FINISHED is reported right after it, on the
            // caller's thread.
            provider.getCameraOperator().moveCamera(pos);

            if(listener != null) {
                listener.onCameraEvent(MPCameraEvent.FINISHED);
            }
        }
    }

    /**
     * Static method for moving or animating the camera to a {@link MPLatLngBounds} representation of the area defined by the items to frame.
     *
     * @param provider the MPIMapProvider implementation in current use.
     * @param bounds   The bounds to frame.
     * @param animate  Whether to use animated camera movements.
     * @param padding  The padding to prevent the {@link MPLatLngBounds} from touching the edges of the Map.
     * @param maxZoom  The maximum zoom to use to prevent a too aggressive zoom-in on single or closely spaced items.
     */
    static void moveOrAnimateToBounds(final MPIMapProvider provider, final MPLatLngBounds bounds, final boolean animate, final int padding, final Double maxZoom) {
        // A null provider or null bounds makes this a no-op. This variant takes no duration and no
        // listener.
        if (provider == null || bounds == null) {
            return;
        }
        // The bounds are clamped against the view's pixel size so that maxZoom can limit how far
        // the camera zooms in on small bounds.
        final int height = provider.getCameraOperator().getMapViewHeight();
        final int width = provider.getCameraOperator().getMapViewWidth();
        final MPLatLngBounds clampedBounds = GeoMath.clampBoundsZoom(bounds, maxZoom, height, width);
        if (animate) {
            provider.getCameraOperator().animateCamera(clampedBounds, padding);
        } else {
            provider.getCameraOperator().moveCamera(clampedBounds, padding);
        }
    }

    /**
     * Static method for moving or animating the camera to a MPLatLngBounds representation of the area defined by the items to frame.
     *
     * @param provider the MPIMapProvider implementation in current use.
     * @param bounds   The bounds to frame.
     * @param padding  The padding to prevent the MPLatLngBounds from touching the edges of the Map.
     * @param animate  Whether to use animated camera movements.
     * @param durationMs  The animation duration in milliseconds, or 0 for the default duration.
     * @param useBoundsEnabled  Whether to frame the bounds; otherwise the camera is only centered on the bounds' center.
     * @param maxZoom  The maximum zoom to use to prevent a too aggressive zoom-in on single or closely spaced items.
     * @param cameraMoveListener Listen for when the camera move or animation is complete.
     */
    static void moveOrAnimateToBoundsWithListener(final MPIMapProvider provider, final MPLatLngBounds bounds,
                                               final int padding, final boolean animate, final int durationMs, final boolean useBoundsEnabled, final Double maxZoom, MPCameraEventListener cameraMoveListener) {
        
        // Unlike the other methods, nothing is null-checked here, so the provider and bounds must
        // be non-null.
        boolean listenerExists = cameraMoveListener != null;
        // When this is false, padding and maxZoom are ignored and only the bounds' center is
        // targeted, with no zoom change requested.
        if(useBoundsEnabled) {

            final int height = provider.getCameraOperator().getMapViewHeight();
            final int width = provider.getCameraOperator().getMapViewWidth();
            final MPLatLngBounds clampedBounds = GeoMath.clampBoundsZoom(bounds, maxZoom, height, width);

            if (animate) {
                // The listener-free overload is used only for the default duration with no
                // listener. A custom duration always goes through the listener overload, even when
                // the listener is null.
                if (durationMs == 0 && !listenerExists) {
                    provider.getCameraOperator().animateCamera(clampedBounds, padding);
                } else if (durationMs == 0) {
                    provider.getCameraOperator().animateCamera(clampedBounds, padding, cameraMoveListener);
                } else {
                    provider.getCameraOperator().animateCamera(clampedBounds, durationMs, padding, cameraMoveListener);
                }
            } else {
                provider.getCameraOperator().moveCamera(clampedBounds, padding);

                // The move has no completion callback, so FINISHED is sent immediately.
                if(listenerExists) {
                    cameraMoveListener.onCameraEvent(MPCameraEvent.FINISHED);
                }
            }

        } else {

            if (animate) {
                // This follows the same overload choice as the bounds branch.
                if (durationMs ==0 && !listenerExists) {
                    provider.getCameraOperator().animateCamera(bounds.getCenter());
                } else if (durationMs == 0) {
                    provider.getCameraOperator().animateCamera(bounds.getCenter(), cameraMoveListener);
                } else {
                    provider.getCameraOperator().animateCamera(bounds.getCenter(), durationMs, cameraMoveListener);
                }
            } else {
                provider.getCameraOperator().moveCamera(bounds.getCenter());

                if(listenerExists) {
                    cameraMoveListener.onCameraEvent(MPCameraEvent.FINISHED);
                }
            }
        }

    }
}
