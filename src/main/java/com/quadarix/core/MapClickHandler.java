/*
 * Runnable that turns a map tap into a location choice. run converts the tap to screen pixels,
 * builds a 48dp square around it, maps the corners back to a lat/lng extent and asks for the
 * locations overlapping it on the stored floor. Candidates that are labeled, contain the tap and
 * exceed a minimum area are sorted nearest first. The map click listener sees the list first and
 * can stop selection by returning true; otherwise the first location goes to the selection
 * listener.
 */
package com.quadarix.core;

import android.content.Context;
import android.graphics.Point;

import com.quadarix.core.models.MPLatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class MapClickHandler
        implements Runnable
{

    MPLatLng point;
    MPIProjection projection;
    OnLocationSelectedListener selectionListener;
    ArrayList candidates;
    Context context;
    int floor;
    static final String TAG = "e2";
    MPOnMapClickListener mapClickListener;

    /**
     * Orders locations that contain the point before those that don't, then by smaller distanceTo.
     * Each geometry must be an MPMultiPolygonGeometry or an MPPolygonGeometry for the casts to
     * succeed. Within run, every selected location already contains the point, so distance
     * decides.
     */
    private int compareByContainment(MPLocation a, MPLocation b)
    {
        MPGeometry geometryA = a.getGeometry();
        MPGeometry geometryB = b.getGeometry();

        boolean aIsInside = geometryA.isInside(point);
        if ( aIsInside != geometryB.isInside(point) )
        {
            return aIsInside ? -1 : 1;
        }
        float distanceA;
        float distanceB;
        if (geometryA instanceof MPMultiPolygonGeometry) {
            distanceA = ((MPMultiPolygonGeometry) geometryA).distanceTo(point);
        } else {
            distanceA = ((MPPolygonGeometry) geometryA).distanceTo(point);
        }
        if (geometryB instanceof MPMultiPolygonGeometry) {
            distanceB = ((MPMultiPolygonGeometry) geometryB).distanceTo(point);
        } else {
            distanceB = ((MPPolygonGeometry) geometryB).distanceTo(point);
        }

        if (distanceA < distanceB)
        {
            return -1;
        }
        if (distanceA > distanceB)
        {
            return 1;
        }

        return 0;
    }

    MapClickHandler(MPLatLng point, MPIProjection projection, OnLocationSelectedListener selectionListener, Context context, int floor, ArrayList candidates, MPOnMapClickListener mapClickListener)
    {
        this.point = point;
        this.projection = projection;
        this.selectionListener = selectionListener;
        this.context = context;
        this.floor = floor;
        this.candidates = candidates;
        this.mapClickListener = mapClickListener;
    }

    @Override
    public void run()
    {
        // Without a context the click listener still gets the tap, with an empty list, and no
        // selection happens.
        if (this.context == null) {
            if (mapClickListener != null) {
                mapClickListener.onMapClick(point, Collections.EMPTY_LIST);
            }
            return;
        }

        Point center = projection.toScreenLocation(point);
        if (center == null) // Cannot convert tap to screen location.
        {
            MPDebugLog.LogE(TAG, "Map tapped with invalid LatLng that cannot be parsed to a screen coordinate");
            if (mapClickListener != null) {mapClickListener.onMapClick(point, Collections.EMPTY_LIST); }
            return;
        }

        int halfBoxSize = CollectionUtils.dpToPx(48) / 2;
        // Screen y grows downward, so the north-east corner is above and right of the tap and the
        // south-west corner below and left.
        Point northEastScreenPoint = new Point(center.x + halfBoxSize, center.y - halfBoxSize);
        Point southWestScreenPoint = new Point(center.x - halfBoxSize, center.y + halfBoxSize);

        MPLatLng northEast = projection.fromScreenLocation(northEastScreenPoint);
        MPLatLng southWest = projection.fromScreenLocation(southWestScreenPoint);

        // Cannot convert tap to coordinates.
        if (northEast == null || southWest == null) return;

        MPMapExtend search = new MPMapExtend(southWest, northEast);
        final List<MPLocation> locations = QuadaRix.getInternal().getLocationsOverlappingRect(search, floor);

        // 48dp-square bounding-box area
        float boxAreaInM2 = (float) search.area();
        // The threshold is a fixed fraction of the box's area in square meters; since the box is a
        // fixed screen size, the further the map is zoomed out the larger a location must be to be
        // picked.
        float minimumAreaInM2 = boxAreaInM2 * 0.3402778f;

        final List<MPLocation> selection = new ArrayList<>(locations.size());
        {
            if (!locations.isEmpty()) {
                // Walks the query result from the end; Collections.sort is stable, so among equal
                // distances the later result entry stays first and wins.
                int i=locations.size();
                while (--i >= 0) {
                    final MPLocation location = locations.get(i);
                    if (!candidates.contains(location)) continue;

                    // Only pick the location if it is labeled, has a
                    // certain minimum area (a fraction of the 48dp area) and is inside the point
                    if (location.getGeometry().getArea() > minimumAreaInM2 &&
                            location.getGeometry().isInside(point) &&
                            location.isLabelVisible())
                        selection.add(location);
                }
            }

            if (!selection.isEmpty()) {
                Collections.sort(selection, (a, b) -> compareByContainment(a, b));
            }

            if (mapClickListener != null) {
                List<MPLocation> result = selection.isEmpty() ? new ArrayList<>() : selection;
                if (mapClickListener.onMapClick(point, result)) return;
            }

            if (!selection.isEmpty() ) {
                MPLocation loc = selection.get(0);
                if (loc != null) {
                    selectionListener.onLocationSelected(loc);
                }
            }
        }
    }
}
