/*
 * Selection entry points: selecting a location by object or id with a behavior, deselecting, and
 * exposing selection state and the venue-found listener.
 */
package com.quadarix.core;

interface SelectionHost
{

    void selectLocation(MPLocation location, MPSelectionBehavior selectionBehavior);

    void selectLocationById(String locationId, MPSelectionBehavior selectionBehavior);

    FloorSelectorPresenter getSelectionState();

    void deselectLocation();

    OnVenueFoundAtCameraTargetListener getVenueFoundListener();
}
