package com.quadarix.core;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.util.List;
import java.util.Map;

/**
 * The floor-selector side of a map view. It owns the {@link MPFloorSelectorInterface} attached
 * to the view: pushes the current building's floors into it, drives floor selection (explicit,
 * by z-index, or automatically from the loaded data), applies a new floor only when the building
 * actually changes, follows zoom changes, and forwards user floor selections back out to the
 * holder.
 */
final class FloorSelectorPresenter {

    /** The floor-selector view (null until attached). */
    private MPFloorSelectorInterface floorSelector;

    /** The current floor index the selector is showing (or {@code Integer.MAX_VALUE} for none). */
    int floorIndex;

    /** The building whose floors are currently listed (used to detect a real building change). */
    MPBuilding building;

    /** The map-holder (listener) to notify when the user selects a floor. */
    FloorHolder listener;

    /** The host's map-options holder: carries the floor index back. */
    private final MapHost host;

    /** While true the floor selector is hidden. Toggled by {@link #setSuppressed(boolean)}. */
    private boolean suppressed = false;

    /** The floor-selection listener wired to the attached {@link #floorSelector}. */
    private final OnFloorSelectionChangedListener floorSelectionListener = new OnFloorSelectionChangedListener() {

        // A selection is ignored entirely while no holder is set: floorIndex and the map options
        // stay as they were.
        @Override
        public void onFloorSelectionChanged(MPFloor selectedFloor) {
            if (listener != null) {
                // Store the index before notifying so the holder sees the new value through
                // getFloorIndex or the map options.
                floorIndex = selectedFloor.getFloorIndex();
                final MapHost h = getHost();
                if (h != null) {
                    h.getMapOptions().setFloorIndex(floorIndex);
                }
                listener.onFloorSelected(selectedFloor);
            }
        }
    };

    /**
     * A null initial index becomes the Integer.MAX_VALUE "no floor" marker. The map options are
     * seeded here because attach reads the floor back from them.
     */
    FloorSelectorPresenter(final MapHost host, final Integer initialFloorIndex) {
        this.floorIndex = (initialFloorIndex != null) ? initialFloorIndex : Integer.MAX_VALUE;
        this.building = null;
        this.host = host;
        if (host != null && host.getMapOptions() != null) {
            host.getMapOptions().setFloorIndex(this.floorIndex);
        }
    }

    /**
     * Attach {@code floorSelector} to the presenter: add its view to {@code floorContainer}
     * (when given), select the map options' floor, install the floor-selection listener, push
     * the current building's floors and, in automatic selection mode, select a floor.
     */
    void attach(final MPFloorSelectorInterface floorSelector, final ViewGroup floorContainer) {
        this.floorSelector = floorSelector;
        if (floorSelector != null) {
            if (floorContainer != null) {
                final View v = floorSelector.getView();
                if (v != null) {
                    floorContainer.addView(v);
                }
            }
            // attach dereferences host, so unlike the constructor it requires a non-null host.
            floorSelector.setSelectedFloorByZIndex(host.getMapOptions().getFloorIndex());
            floorSelector.setOnFloorSelectionChangedListener(floorSelectionListener);
            // building may still be null here, in which case the list is cleared and the selector
            // hidden.
            updateFloorList(building);
            if (host.getMapControl().getFloorSelectionMode() == MPSelectionMode.AUTOMATIC) {
                selectFloor(building);
            }
        }
    }

    /**
     * Returns the current floor index, or 0 when none has been set.
     */
    int getFloorIndex() {
        // Maps the "no floor" marker to 0 for callers.
        return (floorIndex != Integer.MAX_VALUE) ? floorIndex : 0;
    }

    /**
     * In automatic mode a missing index falls back through findFloor. Other modes accept only an
     * exact match.
     */
    private void selectFloor(final MPBuilding building) {
        final MPFloor selectedFloor;
        if (host.getMapControl().getFloorSelectionMode() == MPSelectionMode.AUTOMATIC) {
            selectedFloor = findFloor(floorIndex, building);
        } else {
            selectedFloor = (building != null && building.hasFloorIndex(floorIndex)) ? building.getFloorByIndex(floorIndex) : null;
        }

        if (selectedFloor != null) {
            floorIndex = selectedFloor.getFloorIndex();
            if (floorSelector != null) {
                floorSelector.setSelectedFloor(selectedFloor);
            }
            if (host.getMapOptions() != null) {
                host.getMapOptions().setFloorIndex(floorIndex);
            }
        } else if (building != null && host.getMapControl().getFloorSelectionMode() != MPSelectionMode.AUTOMATIC && floorSelector != null) {
            floorSelector.setSelectedFloorByZIndex(floorIndex);
        }
    }

    /** The host the presenter reads its map-options through. */
    MapHost getHost() {
        return host;
    }

    void setUserPositionFloor(final int floorZIndex) {
        if (floorSelector != null) {
            floorSelector.setUserPositionFloor(floorZIndex);
        }
    }

    /**
     * Bind the presenter's {@link MPFloorSelectorInterface} to the given building: when
     * {@code buildingToUse} carries floors they're forwarded to the selector; when {@code null}
     * or floorless the list is cleared. Always re-evaluates the selector's visibility at the end.
     */
    void updateFloorList(final MPBuilding buildingToUse) {
        if (floorSelector == null) {
            return;
        }
        // A building with no floors is treated like a null building.
        if (buildingToUse != null && !buildingToUse.getFloors().isEmpty()) {
            final List<MPFloor> floors = buildingToUse.getFloors();
            floorSelector.setList(floors);
        } else {
            floorSelector.setList(null);
        }
        // Visibility is evaluated after the list is set so it reflects the building just bound.
        floorSelector.show(canShow(), true);
    }

    /**
     * Cache the FloorHolder which receives floor selection events from the attached selector.
     */
    void setListener(final FloorHolder floorHolder) {
        if (floorHolder == null) {
            this.listener = null;
        } else {
            listener = floorHolder;
        }
    }

    /**
     * Rebind the floor selector to {@code newBuilding}. When the building id differs from the
     * cached one (case-insensitively), the new building's floors are pushed into the selector
     * and a floor is selected again.
     */
    void setBuilding(final MPBuilding newBuilding) {

        // A null building is compared as an empty id. Null to null therefore counts as no change,
        // and a building with the same id replaces the field without refreshing the list.
        final String thisBldgId = (newBuilding != null) ? newBuilding.getId() : "";
        final String prevBldgId = (building != null) ? building.getId() : "";

        // Assigned before updateFloorList so that canShow sees the new building.
        building = newBuilding;

        if (!thisBldgId.equalsIgnoreCase(prevBldgId)) {
            updateFloorList(newBuilding);
            selectFloor(newBuilding);
        }
    }

    /**
     * Forward a zoom-level change to the {@link MPFloorSelectorInterface} while it can be shown.
     */
    void onZoomLevelChanged(final float zoom) {
        // canShow implies floorSelector is non-null.
        if (canShow()) {
            floorSelector.zoomLevelChanged(zoom);
        }
    }

    private static void removeFromParent(final ViewParent parent, final View v) {
        ((ViewGroup) parent).removeView(v);
    }

    void setFloorIndex(final int fi) {
        floorIndex = fi;
        // The view follows only when auto floor change is enabled; the index and map options are
        // always updated.
        if ((floorSelector != null) && canShow() && floorSelector.isAutoFloorChangeEnabled()) {
            floorSelector.setSelectedFloorByZIndex(fi);
        }
        if (host.getMapOptions() != null) {
            host.getMapOptions().setFloorIndex(floorIndex);
        }
    }

    /**
     * Whether the floor selector can be shown right now - not suppressed, the view attached,
     * and a building present.
     */
    private boolean canShow() {
        return !suppressed && floorSelector != null && building != null;
    }

    /**
     * Suppress (or un-suppress) the floor selector, showing or hiding it accordingly.
     */
    void setSuppressed(final boolean suppressed) {
        this.suppressed = suppressed;
        // Unsuppressing shows the selector only if it is attached and a building is set.
        if (canShow()) floorSelector.show(true, true);
        else if (floorSelector != null) floorSelector.show(false, false);
    }

    boolean isSuppressed() {
        return suppressed;
    }

    /**
     * Find the {@link MPFloor} matching {@code floorIndex} within {@code building}.
     *
     * <ol>
     *   <li>Exact match by index.</li>
     *   <li>The building's default floor, when one is declared.</li>
     *   <li>Fallback: the floor with the smallest absolute index distance from {@code floorIndex}.</li>
     * </ol>
     */
    MPFloor findFloor(final int floorIndex, final MPBuilding building) {

        // #1. No building
        if (building == null) {
            return null;
        }

        // #2. Exact match
        if (building.hasFloorIndex(floorIndex)) {
            return building.getFloorByIndex(floorIndex);
        }

        // #3. The specified index has no match, use default (if available)
        if (building.getDefaultFloorIndex() != Integer.MAX_VALUE) {
            return building.getDefaultFloor();
        }

        // #4. The specified index has no match, find closest
        int minDistance = Integer.MAX_VALUE;
        MPFloor closestFloor = null;
        for (Map.Entry<Integer, MPFloor> entry : building.getFloorsByIndex().entrySet())
        {
            int distance = Math.abs(entry.getKey() - floorIndex);
            if (distance < minDistance) {
                minDistance = distance;
                closestFloor = entry.getValue();
            }
        }

        return closestFloor;
    }

    /** Return the attached floor-selector (null until {@link #attach} runs). */
    MPFloorSelectorInterface getFloorSelector() {
        return floorSelector;
    }

    /**
     * Release the floor-selector: detach the floor-selection listener, schedule removal of a
     * default selector's view from its parent, and clear the selector and holder references.
     */
    void release() {
        if (floorSelector != null) {
            floorSelector.setOnFloorSelectionChangedListener(null);
            // Only the default selector's view is removed; other selectors' views stay in their
            // container.
            if (floorSelector instanceof MPDefaultFloorSelector) {
                final View fv = floorSelector.getView();
                if (fv != null) {
                    final ViewParent parent = fv.getParent();
                    if (parent instanceof ViewGroup) {
                        // The parent is captured now, so the removal still targets it after the
                        // references below are cleared.
                        ThreadManager.runOnDefaultThread(() -> removeFromParent(parent, fv));
                    }
                }
            }
            floorSelector = null;
            // The holder is cleared only when a selector was attached.
            setListener(null);
        }
    }
}
