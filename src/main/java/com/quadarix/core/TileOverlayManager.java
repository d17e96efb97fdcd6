/*
 * Keeps one tile provider and one map overlay for each zoom level and venue, both keyed by
 * "zoom+venueId", and shows only the overlay for the current zoom. onZoomChanged is the entry
 * point: before a venue is set it stores the zoom, which setVenue replays later. A style change
 * through setMapStyle calls refresh, which removes all overlays and providers, deletes the style's
 * cached tile folder and runs onZoomChanged again for the current zoom. Overlay creation and
 * visibility changes are posted through ThreadManager.runOnDefaultThread.
 */
package com.quadarix.core;

import android.util.Range;

import com.quadarix.core.models.MPIMapProvider;
import com.quadarix.core.models.MPITileOverlay;
import com.quadarix.core.models.MPMapStyle;
import com.quadarix.core.models.MPTileOverlayOptions;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

class TileOverlayManager {
    /**
     * Overlays and providers share the key from overlayKey; a style change does not change the
     * key, so both maps are cleared when the style changes.
     */
    private final HashMap<String, MPITileOverlay> overlays = new HashMap<>();
    private final HashMap<String, MPTileProvider> providers = new HashMap<>();

    private MPIMapProvider mapProvider;
    /**
     * Folder of a non-default style, or null for the venue's default style; deleteTileFolder uses
     * it to find cached tiles.
     */
    private String tilesFolder;
    private int currentZoom;
    private TileScale cacheMode = TileScale.X2;
    private MPMapStyle mapStyle;
    private MPVenue venue;
    private MPITileOverlay currentOverlay;
    private final String baseFolder;
    /**
     * Zoom received before a venue was set; only the latest value is kept.
     */
    private Integer pendingZoom = null;
    /**
     * Applied when an overlay is created; setFadeIn removes the existing overlays so that new ones
     * pick up the value.
     */
    private boolean fadeIn = true;
    private boolean isDefaultStyle;
    static final String TAG = "w1";

    /**
     * Returns null when the venue has no tiles URL or no style is set; otherwise it creates the
     * provider for this key on first use and reuses it afterwards.
     */
    private MPTileProvider getTileProvider(int targetZoom) {
        if (venue.getTilesUrl().isEmpty() || mapStyle == null)
            return null;

        String key = overlayKey(targetZoom, venue);
        if (providers.get(key) == null) {
            MPTileProvider tileProvider = new MPTileProvider(baseFolder, venue.getTilesUrl(), mapStyle.getFolder(), targetZoom, cacheMode, isDefaultStyle);
            providers.put(key, tileProvider);
        }
        return providers.get(key);
    }

    TileOverlayManager(String baseFolder, MPIMapProvider mapProvider) {
        this.mapProvider = mapProvider;
        this.baseFolder = baseFolder;
    }

    private MPITileOverlay getOverlay(int zoom, MPVenue venue) {
        return overlays.get(overlayKey(zoom, venue));
    }

    private void showCurrentOverlay() {
        currentOverlay.setVisible(true);
    }

    MPMapStyle getMapStyle() {
        return mapStyle;
    }

    /**
     * Repeating the current zoom only shows the existing overlay again, so zoom 17 followed by 17
     * builds nothing.
     */
    void onZoomChanged(int zoom) {
        if (zoom == currentZoom && currentOverlay != null) {
            ThreadManager.runOnDefaultThread(this::showCurrentOverlay);
            return;
        }

        if (venue == null) {
            pendingZoom = zoom;
            return;
        }

        // The previous overlay is captured before currentZoom changes so it can be hidden after
        // the new one is chosen.
        MPITileOverlay lastOverlay = currentOverlay;
        MPITileOverlay newOverlay = getOverlay(zoom, venue);
        currentZoom = zoom;
        // With no style yet, the venue's default style is chosen; currentZoom is already updated,
        // so the refresh that follows uses this zoom.
        if (mapStyle == null) {
            setMapStyle(null);
        }

        // Without a provider there is nothing to draw, so the old overlay is only hidden.
        if (getTileProvider(zoom) == null) {
            if (lastOverlay != null) {
                ThreadManager.runOnDefaultThread(() -> hideOverlay(lastOverlay));
            }
        } else {
            // newOverlay may be null; updateOverlay then creates and stores it.
            ThreadManager.runOnDefaultThread(() -> updateOverlay(newOverlay, zoom, lastOverlay));
        }
    }

    private String overlayKey(int targetZoom, MPVenue venue) {
        return targetZoom + "+" + venue.getId();
    }

    /**
     * The z-index is the middle of the tile-layer range plus the zoom, so for a range of 100 to
     * 200 a zoom-18 overlay gets 150 + 18 = 168 and draws above lower zooms.
     */
    private MPITileOverlay createOverlay(MPTileProvider tileProvider, int targetZoom) {
        final Range<Integer> zRange = MPConstants.ZINDEX_RANGE_FOR_QUADARIX_TILE_LAYERS;
        int zIndex = (zRange.getLower() + zRange.getUpper()) / 2;
        final MPTileOverlayOptions options = new MPTileOverlayOptions()
                .setTileProvider(tileProvider)
                .setZIndex(zIndex + targetZoom)
                .setFadeIn(fadeIn);
        return mapProvider.addTileOverlay(options);
    }

    /**
     * Replays a zoom that arrived before the venue and then clears it.
     */
    void setVenue(MPVenue venue) {
        this.venue = venue;
        if (pendingZoom != null) {
            onZoomChanged(pendingZoom);
            pendingZoom = null;
        }
    }

    private boolean isStyleAvailable(MPMapStyle mapStyle) {
        if (venue != null) {
            return venue.getMapStyles().contains(mapStyle);
        }
        return false;
    }

    private static void hideOverlay(MPITileOverlay tileOverlay) {
        tileOverlay.setVisible(false);
    }

    /**
     * Builds the path baseFolder/tiles/<style folder with "/" replaced by "_"> relative to the
     * files store, so "styles/dark" becomes "styles_dark"; nothing is deleted for the default
     * style.
     */
    private void deleteTileFolder() {
        if (tilesFolder != null) {
            String filePath = baseFolder + File.separator + "tiles" + File.separator + tilesFolder.replace('/', '_');
            StorageUtils.deleteFolder(filePath);
        }
    }

    /**
     * Runs on the default thread: it creates and stores the overlay when none exists for the key,
     * hides the previous overlay and shows the new one, and updates currentOverlay only when it
     * has an overlay.
     */
    private void updateOverlay(final MPITileOverlay zoomOverlay,
                               final int newZoom,
                               final MPITileOverlay lastOverlay) {
        MPITileOverlay updatedOverlay = zoomOverlay;
        if (updatedOverlay == null) {
            if (!overlays.containsKey(overlayKey(newZoom, venue))) {
                final MPTileProvider tileProvider = getTileProvider(newZoom);
                updatedOverlay = createOverlay(tileProvider, newZoom);
                overlays.put(overlayKey(newZoom, venue), updatedOverlay);
            }
        }

        if (lastOverlay != null) {
            lastOverlay.setVisible(false);
        }

        if (updatedOverlay != null) {
            updatedOverlay.setVisible(true);
            currentOverlay = updatedOverlay;
        }
    }

    /**
     * An equal style is ignored. A null style falls back to the venue's default. A style the venue
     * does not offer is ignored and the previous style is kept. When no style results, only a
     * warning is logged; otherwise refresh rebuilds the overlays.
     */
    void setMapStyle(MPMapStyle mapStyle) {
        if (this.mapStyle != null) {
            if (this.mapStyle.equals(mapStyle)) return;
        }

        if (mapStyle == null) {
            if (venue != null) {
                if (venue.getDefaultMapStyle() != null) {
                    isDefaultStyle = true;
                    this.mapStyle = venue.getDefaultMapStyle();
                }
            }
        }

        if (venue != null) {
            if (mapStyle != null) {
                if (isStyleAvailable(mapStyle)) {
                    isDefaultStyle = mapStyle.equals(venue.getDefaultMapStyle());
                    if (isDefaultStyle)
                        tilesFolder = null;
                    else
                        tilesFolder = mapStyle.getFolder();
                    this.mapStyle = mapStyle;
                }
            }
        }

        if (this.mapStyle == null) {
            String logmsg = "Unable to set MapStyle for venue " + (venue != null ? venue.getName() : "null") + ", no MapStyle found";
            MPDebugLog.LogW(TAG, logmsg);
            return;
        }

        refresh();
    }

    /**
     * Removes every overlay but keeps the providers; nothing is re-created until the next
     * onZoomChanged, which passes the same-zoom check because currentOverlay is null.
     */
    void setFadeIn(boolean enabled) {
        fadeIn = enabled;
        for (Map.Entry<String, MPITileOverlay> entry : overlays.entrySet()) {
            MPITileOverlay overlay = entry.getValue();
            overlay.clearTileCache();
            overlay.remove();
        }
        overlays.clear();
        currentOverlay = null;
    }

    /**
     * Also drops the providers and the style, so the next zoom change falls back to the venue's
     * default style.
     */
    void clearOverlays() {
        providers.clear();
        for (Map.Entry<String, MPITileOverlay> entry : overlays.entrySet()) {
            MPITileOverlay overlay = entry.getValue();
            overlay.clearTileCache();
            overlay.remove();
        }
        overlays.clear();
        currentOverlay = null;
        // release any external resources referenced:
        mapStyle = null;
    }

    /**
     * Refresh this manager by removing and regenerating any overlay(s)
     */
    private void refresh() {
        // Removes every overlay from the map and clears both maps before rebuilding, so no overlay
        // for the old style stays visible.
        for (Map.Entry<String, MPITileOverlay> entry : overlays.entrySet()) {
            MPITileOverlay overlay = entry.getValue();
            overlay.clearTileCache();
            overlay.remove();
        }
        overlays.clear();
        providers.clear();
        currentOverlay = null;
        // Deletes the style's cached tile files on disk before the overlays are rebuilt for the
        // current zoom.
        deleteTileFolder();
        onZoomChanged(currentZoom);
    }
}
