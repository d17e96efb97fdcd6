package com.quadarix.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Draws a route on a MapControl's map through its provider's route renderer, one leg, or one step of
 * a leg, at a time: the line, the start and end markers (a label with the way and the floor where the
 * route goes on to another floor) and the stops, with the camera fitted to what is shown and the map on
 * its floor. Call it on the main thread.
 */
public class MPDirectionsRenderer {
    /** The way types that lead to another floor, in the order of MPDirectionsLabel's icon setters. */
    static final String[] ACTION_NAMES = {MPHighway.ELEVATOR, MPHighway.ESCALATOR, MPHighway.STEPS,
            MPHighway.TRAVELATOR, MPHighway.RAMP, MPHighway.WHEELCHAIRRAMP, MPHighway.WHEELCHAIRLIFT, MPHighway.LADDER};
    private static final int[] ACTION_ICONS = {R.drawable.misdk_level_elevator, R.drawable.misdk_level_escalator,
            R.drawable.misdk_level_stairs, R.drawable.misdk_level_travelator, R.drawable.misdk_level_ramp,
            R.drawable.misdk_level_wheelchairramp, R.drawable.misdk_level_wheelchairlift, R.drawable.misdk_level_ladder};
    private static final int LINE_WIDTH = 8;
    private static final int ANIMATED_LINE_WIDTH = 5;
    private static final long ANIMATION_DURATION = 5000;
    private static final int CAMERA_DURATION = 500;
    private static final int ICON_DP = 24;

    private final MapControl mapControl;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final int primaryColor;
    private final int secondaryColor;
    private MPRoute route;
    private int legIndex = -1;
    private int stepIndex = -1;
    private MPCameraViewFitMode fitMode = MPCameraViewFitMode.NORTH_ALIGNED;
    private MPDirectionsLabel directionsLabel = new MPDirectionsLabel.Builder().build();
    private MPIRouteRenderer.MPOnRouteMarkerClickedListener markerClickListener;

    public MPDirectionsRenderer(MapControl mapControl) {
        this.mapControl = mapControl;
        Context context = mapControl.getContext();
        primaryColor = context.getColor(R.color.misdk_directionsLegColor);
        secondaryColor = context.getColor(R.color.misdk_directionsBackgroundLegColor);
    }

    /** Shows the route's first leg; null clears the route. */
    public void setRoute(MPRoute route) {
        if (route == null || route.getLegs().isEmpty()) {
            clear();
            return;
        }
        this.route = route;
        legIndex = 0;
        stepIndex = -1;
        render();
    }

    public MPRoute getRoute() {
        return route;
    }

    /** The leg shown, or -1 with no route. */
    public int getSelectedLegIndex() {
        return legIndex;
    }

    /** The step of the leg shown, or -1 while the whole leg is shown. */
    public int getSelectedStepIndex() {
        return stepIndex;
    }

    /** Shows the whole leg; false, and nothing changes, when the route has no such leg. */
    public boolean selectLegIndex(int legIndex) {
        if (route == null || legIndex < 0 || legIndex >= route.getLegs().size()) {
            return false;
        }
        this.legIndex = legIndex;
        stepIndex = -1;
        render();
        return true;
    }

    /** Shows one step of the leg shown; false, and nothing changes, when the leg has no such step. */
    public boolean selectStepIndex(int stepIndex) {
        if (route == null || stepIndex < 0 || stepIndex >= route.getLegs().get(legIndex).getSteps().size()) {
            return false;
        }
        this.stepIndex = stepIndex;
        render();
        return true;
    }

    public boolean nextLeg() {
        return selectLegIndex(legIndex + 1);
    }

    public boolean previousLeg() {
        return selectLegIndex(legIndex - 1);
    }

    /** From the whole leg, its first step. */
    public boolean nextStep() {
        return selectStepIndex(stepIndex + 1);
    }

    public boolean previousStep() {
        return selectStepIndex(stepIndex - 1);
    }

    /** How the camera turns when it is fitted to the part shown (north up by default). */
    public void setCameraViewFitMode(MPCameraViewFitMode fitMode) {
        this.fitMode = fitMode;
    }

    /** The look of the labels where the route goes on to another floor. */
    public void setDirectionsLabel(MPDirectionsLabel directionsLabel) {
        this.directionsLabel = directionsLabel;
    }

    /** Told on the main thread of taps on the start and end markers and on stops (after the stop's leg is shown). */
    public void setOnRouteMarkerClickedListener(MPIRouteRenderer.MPOnRouteMarkerClickedListener listener) {
        markerClickListener = listener;
    }

    /** Removes the route from the map. */
    public void clear() {
        route = null;
        legIndex = -1;
        stepIndex = -1;
        MPIRouteRenderer renderer = routeRenderer();
        if (renderer != null) {
            renderer.clear();
        }
    }

    private MPIRouteRenderer routeRenderer() {
        return mapControl.getMapProvider() == null ? null : mapControl.getMapProvider().getRouteRenderer();
    }

    private void render() {
        MPIRouteRenderer renderer = routeRenderer();
        if (renderer == null) {
            return;
        }
        List<MPRouteStep> steps = route.getLegs().get(legIndex).getSteps();
        List<MPRouteStep> shown = stepIndex < 0 ? steps : steps.subList(stepIndex, stepIndex + 1);
        List<MPPoint> points = new ArrayList<>();
        for (MPRouteStep step : shown) {
            List<MPRouteCoordinate> coordinates = step.getGeometry().isEmpty()
                    ? Arrays.asList(step.getStartLocation(), step.getEndLocation()) : step.getGeometry();
            for (MPRouteCoordinate c : coordinates) {
                MPPoint point = new MPPoint(c.getLat(), c.getLng(), c.getFloorIndex());
                MPPoint last = points.isEmpty() ? null : points.get(points.size() - 1);
                if (last == null || last.getLat() != point.getLat() || last.getLng() != point.getLng()
                        || last.getFloorIndex() != point.getFloorIndex()) {
                    points.add(point);
                }
            }
        }
        if (points.isEmpty()) {
            renderer.clear();
            return;
        }
        MPPoint start = points.get(0);
        MPPoint end = points.get(points.size() - 1);
        if (mapControl.getCurrentFloorIndex() != start.getFloorIndex()) {
            mapControl.selectFloor(start.getFloorIndex());
        }

        renderer.setOnRouteMarkerClickedListener(new MPIRouteRenderer.MPOnRouteMarkerClickedListener() {
            @Override
            public void onRouteMarkerClicked(String markerId) {
                mainHandler.post(() -> {
                    if (markerClickListener != null) markerClickListener.onRouteMarkerClicked(markerId);
                });
            }

            @Override
            public void onStopClicked(int legIndex) {
                mainHandler.post(() -> {
                    selectLegIndex(legIndex);
                    if (markerClickListener != null) markerClickListener.onStopClicked(legIndex);
                });
            }
        });
        // Where a stop stands at the start or the end, its marker is drawn there instead.
        List<MPStopModel> stops = stops(start.getFloorIndex());
        renderer.apply(points, primaryColor, secondaryColor, LINE_WIDTH, ANIMATED_LINE_WIDTH, true, false, ANIMATION_DURATION,
                isStop(stops, start) ? null : new MPStopModel(start, icon(R.drawable.misdk_ic_circle), legIndex),
                isStop(stops, end) ? null : new MPStopModel(end, endIcon(shown.get(shown.size() - 1), start, end), legIndex), stops);
        int padding = mapControl.getContext().getResources().getDimensionPixelSize(R.dimen.misdk_camera_animate_bbox_padding);
        renderer.moveCamera(points, true, CAMERA_DURATION, 0f, fitMode,
                mapControl.getMapViewPaddingTop() + padding, mapControl.getMapViewPaddingBottom() + padding,
                mapControl.getMapViewPaddingStart() + padding, mapControl.getMapViewPaddingEnd() + padding);
    }

    /** The stops on the floor shown: where a leg that ends at a stop ends, tapped to show the leg after it. */
    private List<MPStopModel> stops(int floorIndex) {
        List<MPStopModel> stops = new ArrayList<>();
        List<MPRouteLeg> legs = route.getLegs();
        for (int i = 0; i < legs.size() - 1; i++) {
            MPRouteCoordinate at = legs.get(i).getEndPoint();
            if (legs.get(i).getStopIndex() >= 0 && at != null && at.getFloorIndex() == floorIndex) {
                stops.add(new MPStopModel(new MPPoint(at.getLat(), at.getLng(), at.getFloorIndex()),
                        icon(R.drawable.misdk_stop_pin), i + 1));
            }
        }
        return stops;
    }

    private static boolean isStop(List<MPStopModel> stops, MPPoint point) {
        for (MPStopModel stop : stops) {
            MPPoint at = stop.getPosition();
            if (at.getLat() == point.getLat() && at.getLng() == point.getLng() && at.getFloorIndex() == point.getFloorIndex()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The end marker: the route's end a pin; where the route goes on to another floor a label with the
     * way's icon and the name of that floor; else a step mark.
     */
    private Bitmap endIcon(MPRouteStep lastShown, MPPoint start, MPPoint end) {
        List<MPRouteLeg> legs = route.getLegs();
        List<MPRouteStep> steps = legs.get(legIndex).getSteps();
        int nextStep = stepIndex < 0 ? steps.size() : stepIndex + 1;
        MPRouteStep next = nextStep < steps.size() ? steps.get(nextStep)
                : legIndex + 1 < legs.size() && !legs.get(legIndex + 1).getSteps().isEmpty() ? legs.get(legIndex + 1).getSteps().get(0) : null;
        if (next == null) {
            return icon(R.drawable.misdk_stop_pin);
        }
        int floorAfter = next.getEndLocation() == null ? end.getFloorIndex() : next.getEndLocation().getFloorIndex();
        if (floorAfter == start.getFloorIndex() && end.getFloorIndex() == start.getFloorIndex()) {
            return icon(R.drawable.misdk_step);
        }
        int action = Arrays.asList(ACTION_NAMES).indexOf(lastShown.getHighway());
        if (action < 0) {
            action = Arrays.asList(ACTION_NAMES).indexOf(next.getHighway());
        }
        return label(action, floorName(floorAfter));
    }

    private String floorName(int floorIndex) {
        MPBuilding building = mapControl.getCurrentBuilding();
        MPFloor floor = building == null ? null : building.getFloorByIndex(floorIndex);
        return floor != null && floor.getName() != null ? floor.getName() : String.valueOf(floorIndex);
    }

    private Bitmap label(int action, String text) {
        String name = action < 0 ? "general" : ACTION_NAMES[action];
        Bitmap icon = directionsLabel.hasIcon(name) ? directionsLabel.getIcon(name)
                : directionsLabel.hasIcon("general") ? directionsLabel.getIcon("general")
                : icon(action < 0 ? R.drawable.misdk_step : ACTION_ICONS[action]);
        float density = mapControl.getContext().getResources().getDisplayMetrics().density;
        int pad = Math.round(4 * density);
        int iconSize = Math.round(ICON_DP * density);
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(directionsLabel.getTextColor());
        textPaint.setTextSize(14 * density);
        int textWidth = directionsLabel.isTextEnabled() ? (int) Math.ceil(textPaint.measureText(text)) + pad : 0;
        int width = iconSize + textWidth + 2 * pad;
        int height = iconSize + 2 * pad;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint background = new Paint(Paint.ANTI_ALIAS_FLAG);
        background.setColor(directionsLabel.getLabelColor());
        canvas.drawRoundRect(new RectF(0, 0, width, height), 2 * pad, 2 * pad, background);
        if (icon != null) {
            canvas.drawBitmap(icon, null, new Rect(pad, pad, pad + iconSize, pad + iconSize), null);
        }
        if (textWidth > 0) {
            canvas.drawText(text, 2 * pad + iconSize, height / 2f - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
        }
        return bitmap;
    }

    private Bitmap icon(int resId) {
        int size = Math.round(ICON_DP * mapControl.getContext().getResources().getDisplayMetrics().density);
        return BitmapUtils.createBitmapFromResource(resId, 0, size, size, false, false);
    }
}
