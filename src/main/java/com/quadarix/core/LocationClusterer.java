/*
 * Groups map locations whose icons overlap on screen into clusters and produces their views.
 * cluster keeps only unselected, selectable locations, then repeats project, build an R-tree of
 * icon boxes and group. It stops after 10 rounds or after a round that makes no new cluster. Each
 * round replaces grouped members in pendingLocations with the cluster's representative, so later
 * rounds see representatives in their place. clusterMap is cleared on each call, persists across
 * rounds, and at the end yields one view maker per distinct id before being copied into the
 * MapState store.
 */
package com.quadarix.core;

import com.github.davidmoten.rtree2.Entry;
import com.github.davidmoten.rtree2.RTree;
import com.github.davidmoten.rtree2.geometry.Geometries;
import com.github.davidmoten.rtree2.geometry.Rectangle;
import com.github.davidmoten.rtree2.internal.EntryDefault;
import android.graphics.Bitmap;
import android.graphics.Point;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class LocationClusterer {
    /**
     * Receives the final clusters. groupClusters also reads it when merging an excluded neighbour
     * that has no cluster in clusterMap.
     */
    private final MapState clusterStore;
    private final MPClusterIconAdapter iconAdapter;
    private final MPIProjection projection;

    /**
     * Maps a cluster's representative location to the cluster.
     */
    private final HashMap<MPLocation, LocationCluster> clusterMap = new HashMap<>();
    /**
     * The working set of locations; groupClusters adds representatives to it and removes members
     * from it.
     */
    private final List<MPLocation> pendingLocations = new ArrayList<>();


    List cluster(Collection<MPLocation> locations) {
        clusterMap.clear();

        List<MPLocation> removeList = new ArrayList<>();
        pendingLocations.clear();
        pendingLocations.addAll(locations);
        for (MPLocation l : pendingLocations) {
            // Locations in any other selection state, or not selectable, never take part in
            // clustering.
            if (l.getState() == SelectionState.NONE && l.resolveSelectable()) {
                continue;
            }

            removeList.add(l);
        }
        pendingLocations.removeAll(removeList);

        // Starting at MAX_VALUE guarantees the first round runs. Every round projects the current
        // set again.
        int nClusters = Integer.MAX_VALUE;
        int nSteps = 0;
        HashMap<MPLocation, Point> projected;
        RTree<MPLocation, Rectangle> quadtree;

        while (nClusters > 0 && nSteps < 10) {
            projected = projectLocations(pendingLocations);
            quadtree = buildClusterTree(projected);
            nClusters = groupClusters(quadtree, projected);
            ++nSteps;
        }

        List<String> addedViews = new ArrayList<>();
        List addViews = new ArrayList(clusterMap.size());

        for (Map.Entry<MPLocation, LocationCluster> set : clusterMap.entrySet()) {
            // The display rule comes from the cluster's first location. A cluster whose rule is
            // null produces no view.
            MPDisplayRule dRule = ((DisplayRuleManager) QuadaRix.getInternal().getDisplayRuleManager().get()).getLocationRuleOrDefault((MPLocation) set.getValue().getLocations().get(0));

            if (dRule != null) {
                LocationCluster cl = set.getValue();
                MPViewMaker vm = cl.createViewMaker(projection, dRule);
                // View ids already added are skipped, so each id is returned once.
                if (vm != null && !addedViews.contains(vm.getId())) {
                    addedViews.add(vm.getId());
                    addViews.add(vm);
                }
            }
        }

        // The store is cleared only after the views are built, then refilled with this call's
        // clusters.
        clusterStore.clearEntries();

        for (Map.Entry<MPLocation, LocationCluster> set : clusterMap.entrySet()) {
            LocationCluster cl = set.getValue();
            clusterStore.putEntry(cl);
        }

        return addViews;
    }

    /**
     * Returns the number of clusters made this round. Zero ends the loop in cluster.
     */
    private int groupClusters(RTree<MPLocation, Rectangle> quadTree, HashMap<MPLocation, Point> projectedPoints)
    {
        List<LocationCluster> newClusters = new ArrayList<>();
        List<MPLocation> pending = new ArrayList<>();
        Bitmap bmp;
        for (MPLocation location : pendingLocations) {
            // Skips locations flagged visible and those with no projected point.
            if (location.visible || !projectedPoints.containsKey(location)) {
                continue;
            }

            if((bmp = location.buildIconResult().getIcon()) == null) {
                continue;
            }

            Rectangle bbox = getIconBounds(bmp, projectedPoints.get(location));
            List<MPLocation> result = new ArrayList<>();

            // Collects every tree entry whose box intersects this icon's box. The location's own
            // entry comes back too, and isSameKind rejects it because the orders are equal.
            quadTree
                    .search(bbox)
                    .forEach(e -> addLocation(result, e));

            List<MPLocation> nearby = new ArrayList<>();

            for (MPLocation n : result) {

                // The rule is looked up for location, not n, so a missing or hidden rule leaves
                // nearby empty.
                MPDisplayRule dRule = QuadaRix.getDisplayRule(location);
                if (dRule == null) {
                    continue;
                }

                if (!dRule.isVisibleAt(projection.getZoom())) {
                    continue;
                }

                // An excluded neighbour with a cluster contributes its same-kind members instead
                // of itself.
                if (n.excluded) {
                    LocationCluster c = clusterMap.get(n);
                    if (c != null) {
                        for (MPLocation m : c.getLocations()) {
                            if (isSameKind(location, m)) {
                                nearby.add(m);
                            }
                        }
                    }
                } else if (isSameKind(location, n)) {
                    nearby.add(n);
                }
            }

            if (nearby.size() > 0) {
                // An excluded location that has a cluster absorbs excluded neighbours' clusters,
                // from clusterMap or the store, and takes in non-excluded neighbours directly.
                if (location.excluded) {
                    LocationCluster cluster = clusterMap.get(location);
                    if (cluster != null) {
                        for (MPLocation other : nearby) {
                            if (other.excluded && clusterMap.containsKey(other)) {
                                LocationCluster otherCluster = clusterMap.get(other);
                                cluster.merge(otherCluster);
                                clusterMap.remove(other);
                            } else if (other.excluded && clusterStore.getEntry(other.getLocationId()) != null) {
                                cluster.merge(clusterStore.getEntry(other.getLocationId()));
                            }
                            else if (!other.excluded) {
                                pending.add(other);
                                cluster.updateLocations(Collections.singletonList(other));
                            }
                        }
                    }
                } else {
                    List colocated = new ArrayList<>();
                    colocated.add(location);
                    for (MPLocation other : nearby) {
                        // Visible neighbours are left out, and a group needs at least two members
                        // to form a cluster.
                        if (other.visible) {
                            continue;
                        }

                        colocated.add(other);
                    }

                    if (colocated.size() < 2) {
                        continue;
                    }

                    LocationCluster newcluster = new LocationCluster(colocated, iconAdapter);
                    pending.addAll(colocated);
                    newClusters.add(newcluster);
                }
            }
        }

        for (LocationCluster cluster : newClusters) {
            MPLocation representative = cluster.getRepresentative();
            pendingLocations.add(representative);
            clusterMap.put(representative, cluster);
        }
        pendingLocations.removeAll(pending);
        return newClusters.size();
    }

    private static void addLocation(List<MPLocation> target, Entry<MPLocation, Rectangle> e) {
        target.add(e.value());
    }

    private HashMap<MPLocation, Point> projectLocations(List<MPLocation> locations) {
        HashMap<MPLocation, Point> result = new HashMap<>();

        for (MPLocation location : locations) {
            // Locations whose projection is null are left out of the map.
            Point projectedPoint = projection.toScreenLocation(location.getPoint().getLatLng());

            if (projectedPoint == null) {
                continue;
            }

            result.put(location, projectedPoint);
        }
        return result;
    }

    private RTree<MPLocation, Rectangle> buildClusterTree(HashMap<MPLocation, Point> locations)
    {
        List<Entry<MPLocation, Rectangle>> treeEntries = new ArrayList<>();

        for (Map.Entry<MPLocation, Point> entry : locations.entrySet()) {
            MPLocation location = entry.getKey();
            MPDisplayRule dRule = QuadaRix.getDisplayRule(location);

            // Locations with no rule, or not visible at the current zoom, stay out of the tree.
            if (dRule == null) {
                continue;
            }

            if (!dRule.isVisibleAt(projection.getZoom())) {
                continue;
            }

            location.visible = false;

            Bitmap icon = null;
            Point anchor = entry.getValue();

            // An existing cluster's box uses its view image and is centred on the cluster's
            // projected centre. A null centre drops it from this round's tree.
            if (location.excluded && clusterMap.containsKey(location)) {
                LocationCluster cl = clusterMap.get(location);
                MPViewMaker vm = cl.createViewMaker(projection, dRule);
                if (vm != null) {
                    icon = vm.getImage();

                    Point p = projection.toScreenLocation(cl.getCenter());
                    if (p == null) {
                        continue;
                    }

                    anchor = p;
                }
            }

            if (icon == null) {
                icon = location.buildIconResult().getIcon();
            }

            Rectangle bbox = getIconBounds(icon, anchor);

            treeEntries.add(
                    new EntryDefault<>(
                            location,
                            bbox
                    )
            );
        }

        return RTree.create(treeEntries);
    }

    private Rectangle getIconBounds(Bitmap bmp, Point pt) {
        final int w = bmp.getWidth();
        final int h = bmp.getHeight();

        // Centred on pt with integer halving. A 25×25 icon at (100,100) spans 88 to 112, which is
        // 24 wide.
        int minX = pt.x - (w / 2);
        int minY = pt.y - (h / 2);
        int maxX = pt.x + (w / 2);
        int maxY = pt.y + (h / 2);
        return Geometries.rectangle(minX, minY, maxX, maxY);
    }

    /**
     * Returns true only for the same type ignoring case, different order, same floor, and neither
     * location a venue, building or floor.
     */
    private boolean isSameKind(MPLocation a, MPLocation b) {
        if (a == null || b == null) {
            return false;
        }

        if (a.getType() == null || b.getType() == null) {
            return false;
        }

        if (!a.getType().equalsIgnoreCase(b.getType())) {
            return false;
        }

        if (a.getOrder() == b.getOrder()) {
            return false;
        }

        if (a.getBaseType() == MPLocationBaseType.VENUE || a.getBaseType() == MPLocationBaseType.BUILDING || a.getBaseType() == MPLocationBaseType.FLOOR) {
            return false;
        }

        if (b.getBaseType() == MPLocationBaseType.VENUE || b.getBaseType() == MPLocationBaseType.BUILDING || b.getBaseType() == MPLocationBaseType.FLOOR) {
            return false;
        }

        if (a.getFloorIndex() != b.getFloorIndex()) {
            return false;
        }

        return true;
    }

    LocationClusterer(MapState store, MPClusterIconAdapter adapter, MPIProjection projection) {
        this.clusterStore = store;
        this.iconAdapter = adapter;
        this.projection = projection;
    }
}
