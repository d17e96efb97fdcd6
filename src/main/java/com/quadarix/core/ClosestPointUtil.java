package com.quadarix.core;

import com.quadarix.core.models.MPLatLng;

/**
 * Given a point and a line segment, the closest point on the line segment is determined
 */
abstract class ClosestPointUtil
{
    /**
     * If the projection of the point falls on the line segment, that is the closest point.
     * Otherwise the closest point is one of the end-point of the line segment
     *  @param point fixed single point
     * @param segmentStart the start point of the line segment
     * @param segmentEnd the end point of the line segment
     * @return the point on the line which is closest to the from Point
     */
    static MPLatLng closestPointOnSegment(MPLatLng point, MPLatLng segmentStart, MPLatLng segmentEnd)
    {

        // All math runs in the projected plane at scale 1, so the result is closest in that plane,
        // not by distance on the globe.
        final WorldProjection projection = new WorldProjection(1.0);

        final PlanarPoint fromPlane  = projection.toPoint(point);
        final PlanarPoint fromPlane1 = projection.toPoint(segmentStart);
        final PlanarPoint fromPlane2 = projection.toPoint(segmentEnd);

        final PlanarPoint endsDiff = new PlanarPoint(fromPlane2.x - fromPlane1.x, fromPlane2.y - fromPlane1.y);

        // Returning here also avoids a division by zero when computing t below.
        if( endsDiff.x == 0 && endsDiff.y == 0) // 0 - length segment
        {
            return segmentStart;
        }

        // t is the projection of point onto the segment as a fraction of its length: dot(P - A, B
        // - A) / |B - A|². Example: A=(0,0), B=(4,0) and P=(1,3) give t = 4/16 = 0.25 and the
        // point (1,0). P=(6,1) gives 1.5, which is clamped to 1, so the result is B.
        double t = (fromPlane.x * endsDiff.x - fromPlane1.x * endsDiff.x + fromPlane.y * endsDiff.y - fromPlane1.y * endsDiff.y) / (endsDiff.x * endsDiff.x + endsDiff.y * endsDiff.y);

        // Restrict t between 0 and 1 to avoid ending up on the line if there is a projection on the line, but there is no projection on a segment
        if( t<0 )
        {
            t=0;
        }
        else if(t>1)
        {
            t=1;
        }

        PlanarPoint pointOnLinePlanar = new PlanarPoint(fromPlane1.x + t * endsDiff.x, fromPlane1.y + t * endsDiff.y);
        return projection.toLatLng( pointOnLinePlanar );
    }

}
