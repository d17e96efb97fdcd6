package com.lannelio.fplan.views;

import com.lannelio.fplan.views.model.Booth;
import com.lannelio.fplan.views.model.Bookmark;
import com.lannelio.fplan.views.model.Category;
import com.lannelio.fplan.views.model.Route;
import com.lannelio.fplan.views.position.CurrentPosition;

import org.json.JSONObject;

/**
 * What the floor plan page reports to the app. Each event is optional; page events arrive on the
 * WebView's JavaScript thread, load errors on a thread of their own.
 */
public interface FplanEventListener {
    default void onError(int code, String description) {
    }

    /**
     * The page has run its setup; positioningEnabled when it tracks the visitor with indoor
     * positioning.
     */
    default void onFpConfigured(boolean positioningEnabled) {
    }

    default void onBoothClick(Booth booth) {
    }

    default void onDirection(Route route) {
    }

    default void onDetails(JSONObject details) {
    }

    default void onBookmarkClick(Bookmark bookmark) {
    }

    default void onCurrentPositionChanged(CurrentPosition position) {
    }

    default void onCategoryClick(Category category) {
    }

    default void onExhibitorCustomButtonClick(JSONObject event) {
    }

    default void onDirectionsClick(String id, String url) {
    }

    default void onMoreDetailsClick(String id) {
    }

    default void onCurrentFloorChanged(JSONObject floor) {
    }
}
