package com.quadarix.core;

/**
 * How the map behaves when highlighting locations: whether the camera moves, and how (fit to the result, within
 * a maximum zoom, over an animation in milliseconds). Built with Builder; its defaults
 * move the camera and fit it to the result.
 */
public class MPHighlightBehavior {
    private final boolean moveCamera;
    private final int animationDuration;
    private final boolean zoomToFit;
    private final Double maxZoom;

    private MPHighlightBehavior(boolean moveCamera, int animationDuration, boolean zoomToFit, Double maxZoom) {
        this.moveCamera = moveCamera;
        this.animationDuration = animationDuration;
        this.zoomToFit = zoomToFit;
        this.maxZoom = maxZoom;
    }

    public boolean getMoveCamera() {
        return moveCamera;
    }

    public int getAnimationDuration() {
        return animationDuration;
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

        public MPHighlightBehavior build() {
            return new MPHighlightBehavior(moveCamera, animationDuration, zoomToFit, maxZoom);
        }
    }
}
