package mathutils;

/**
 * Web-map zoom arithmetic: each zoom level doubles the scale.
 */
public final class ZoomMath {
    private ZoomMath() {
    }

    /** The zoom level at which the map is drawn at the given scale (zoom 0 at scale 1). */
    public static double zoomForScale(double scale) {
        return Math.log(scale) / Math.log(2);
    }
}
