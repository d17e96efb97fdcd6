package com.quadarix.core;

/**
 * How the map behaves when selecting a location: whether the camera moves, and how (fit to the result, within
 * a maximum zoom, over an animation in milliseconds), whether an info window shows and whether the floor may change. Built with Builder; its defaults
 * move the camera and fit it to the result.
 */
public class MPSelectionBehavior {
    private final boolean moveCamera;
    private final boolean showInfoWindow;
    private final int animationDuration;
    private final boolean allowFloorChange;
    private final boolean zoomToFit;
    private final Double maxZoom;

    private MPSelectionBehavior(boolean moveCamera, boolean showInfoWindow, int animationDuration, boolean allowFloorChange, boolean zoomToFit, Double maxZoom) {
        this.moveCamera = moveCamera;
        this.showInfoWindow = showInfoWindow;
        this.allowFloorChange = allowFloorChange;
        this.animationDuration = animationDuration;
        this.zoomToFit = zoomToFit;
        this.maxZoom = maxZoom;
    }

    public boolean getMoveCamera() {
        return moveCamera;
    }

    public boolean getShowInfoWindow() {
        return showInfoWindow;
    }

    public int getAnimationDuration() {
        return animationDuration;
    }

    public boolean getAllowFloorChange() {
        return allowFloorChange;
    }

    public boolean getZoomToFit() {
        return zoomToFit;
    }

    public Double getMaxZoom() {
        return maxZoom;
    }

    public static class Builder {
        private boolean moveCamera = true;
        private int animationDuration = 500;
        private boolean zoomToFit = true;
        private Double maxZoom;

        public Builder setMoveCamera(boolean moveCamera) {
            this.moveCamera = moveCamera;
            return this;
        }

        private boolean showInfoWindow = true;

        public Builder setShowInfoWindow(boolean showInfoWindow) {
            this.showInfoWindow = showInfoWindow;
            return this;
        }

        private boolean allowFloorChange = true;

        public Builder setAllowFloorChange(boolean allowFloorChange) {
            this.allowFloorChange = allowFloorChange;
            return this;
        }

        public Builder setAnimationDuration(int animationDuration) {
            this.animationDuration = animationDuration;
            return this;
        }

        public Builder setZoomToFit(boolean zoomToFit) {
            this.zoomToFit = zoomToFit;
            return this;
        }

        public Builder setMaxZoom(Double maxZoom) {
            this.maxZoom = maxZoom;
            return this;
        }

        public MPSelectionBehavior build() {
            return new MPSelectionBehavior(moveCamera, showInfoWindow, animationDuration, allowFloorChange, zoomToFit, maxZoom);
        }
    }
}
