/*
 * Shows the user's position on the map through the provider's position presenter and keeps the
 * last result so it can be drawn again. A new fix replaces the stored result, updates the
 * presenter, may move the camera and refreshes the position display rule. requestRefresh redraws
 * the stored result on the default thread without moving the camera. After release, updates and
 * refreshes return early.
 */
package com.quadarix.core;

import com.quadarix.core.models.MPCameraPosition;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

// Handles QuadaRix Positional Updates for the current mapContext.
class PositionController {
    private MapHost mapContext;
    private MPIPositionPresenter positionPresenter;
    private MPPositionResultInterface lastPositionResult;

    /**
     * A null argument means "redraw the last result"; a non-null one becomes the new last result.
     */
    final void updatePosition(MPPositionResultInterface newPositionReference)
    {
        if (mapContext == null) {
            // There is no current mapContext assigned
            return;
        }
        final MapState mapState = mapContext.getMapOptions();
        if (positionPresenter == null || mapState.getCameraState().getMapProvider() == null) {
            // There is no mapControl ready for updating the position
            return;
        }

        MPIPositionPresenter positionPresenterFinal = positionPresenter;

        MPPositionResultInterface pr = newPositionReference != null ? newPositionReference : lastPositionResult;

        lastPositionResult = pr;

        if ( pr == null ) {
            // The new position result is null, and there is no last result
            return;
        }

        // A result with no floor is treated as floor 0.
        int lastResultFloorIndex = lastPositionResult.hasFloor() ? lastPositionResult.getFloorIndex() : 0;

        // The marker is drawn at half opacity when the fix is on another floor than the one shown;
        // for example, fix floor 2 with map floor 0 gives 0.5.
        float alpha = lastResultFloorIndex != mapState.getFloorIndex() ? 0.5f : 1.0f;
        // The presenter gets the argument as passed, which is null on a refresh, together with
        // whether the map is moving.
        positionPresenterFinal.update(newPositionReference, mapState.isMoving(), alpha);

        // Only a new fix moves the camera and refreshes the display rule; a refresh never does.
        boolean anim = newPositionReference != null;
        if ( mapState.isSettled() && anim) {
            MPCameraPosition.Builder builder = new MPCameraPosition.Builder().setTarget(lastPositionResult.getPoint().getLatLng());

            if ( ! mapState.isNavigating()) {
                float newZoom = mapState.getCameraState().getZoom();
                // Keeps the current zoom inside 15 to 20: 12 becomes 15, 22 becomes 20, and 17 is
                // kept.
                if (newZoom < 15.0f || newZoom > 20.0f) {
                    newZoom = newZoom < 15.0f ? 15.0f : 20.0f;
                }
                builder.setZoom(newZoom).setBearing(mapState.getCameraState().getBearing()).setTilt(mapState.getCameraState().getTilt());
            } else {
                // While navigating, zoom 17 and tilt 48 are fixed. Here pr is the new fix, since
                // anim is true, so its bearing is used when present.
                builder.setZoom(17.0f).setTilt(48.0f);
                if ( pr.hasBearing() ) {
                    builder.setBearing(newPositionReference.getBearing());
                } else {
                    builder.setBearing(mapState.getCameraState().getBearing());
                }
            }

            // The animation runs for 500 ms with no completion callback.
            mapState.getCameraState().getMapProvider().getCameraOperator().animateCamera(builder.build(), 500, null);
        }

        if (anim) {
            updateDisplayRule();
        }
    }

    private void applyShowUserPosition(Boolean showUserPosition)
    {
        // The display rule manager is reached through a reference, and nothing is done if it no
        // longer holds a value.
        DisplayRuleManager reg = (DisplayRuleManager)QuadaRix.getInternal().getDisplayRuleManager().get();
        if (reg != null)
        {
            // A null showUserPosition counts as false; the position rule is built from the
            // manager's default rule.
            reg.initPositionRule(new WeakReference<>(reg.getDefaultRule()), showUserPosition != null && showUserPosition);
            updateDisplayRule();
        }
    }

    void release() {
        mapContext = null;
        positionPresenter = null;
    }

    PositionController(MapHost mapHost, final MPIMapConfig config) {
        this.mapContext = mapHost;
        // positionPresenter is assigned before applyShowUserPosition, because updateDisplayRule
        // reads it to push the rule.
        positionPresenter = config.getMapProvider().getPositionPresenter();
        applyShowUserPosition(config.getShowUserPosition());
    }

    private void refreshPosition() {
        updatePosition(null);
    }

    final void requestRefresh() {
        // Skips when released or when the host has no context, and posts only if a map provider
        // exists.
        if (mapContext == null || mapContext.getContext() == null) {
            return;
        }

        final MapState ctx = mapContext.getMapOptions();
        if (ctx.getCameraState().getMapProvider() != null) {
            ThreadManager.runOnDefaultThread(() -> refreshPosition());
        }
    }

    void updateDisplayRule()
    {
        Reference reg = QuadaRix.getInternal().getDisplayRuleManager();
        if (reg.get() != null)
        {
            // Fetches the POSITION_INDICATOR system rule. The presenter is read into a local so a
            // concurrent release cannot null it between the check and the call.
            MPDisplayRule rule = ((DisplayRuleManager) reg.get()).getSystemRule(MPSolutionDisplayRule.POSITION_INDICATOR);
            final MPIPositionPresenter positionPresenterFinal = positionPresenter;
            if (positionPresenterFinal != null)
            {
                positionPresenterFinal.updateDisplayRule(rule);
            }
        }
    }
}
