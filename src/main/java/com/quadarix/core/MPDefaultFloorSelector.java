/*
 * Shows a vertical list of floor buttons over the map and fades itself in or out through show(). A
 * floor list sorted by setList feeds a FloorButtonAdapter, which also receives
 * floorSelectionHandler; that handler forwards each change to whatever listener is set at that
 * moment. The selector only ends up visible when the last zoom given to zoomLevelChanged is at
 * least 17, and zoomLevelChanged also keeps it hidden while no floors are set. After each layout,
 * a listener shows the top and bottom gradients only while the rows overflow the list.
 */
package com.quadarix.core;

import android.animation.Animator;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class MPDefaultFloorSelector extends FrameLayout implements MPFloorSelectorInterface {
    private ListView floorList;
    private FloorButtonAdapter adapter;

    /**
     * Read each time floorSelectionHandler fires, so a listener set after init still gets
     * callbacks; while null, changes are dropped.
     */
    OnFloorSelectionChangedListener floorSelectionListener;


    ImageView bottomGradient;
    ImageView topGradient;

    /**
     * Result of the last show() call, with the requested flag and the zoom check combined; the
     * animator's end callback reads it to decide whether to hide.
     */
    boolean shown;

    /**
     * Starts empty so isListScrollable and zoomLevelChanged can call size() and isEmpty() before
     * any list arrives.
     */
    private List<MPFloor> floors;

    private final OnFloorSelectionChangedListener floorSelectionHandler;

    /**
     * Defaults to 0, so the selector stays hidden until zoomLevelChanged reports a zoom of 17 or
     * more.
     */
    private float zoomLevel;

    /**
     * Kept as a field so show() can restore this exact listener after swapping in the no-op one
     * while hidden.
     */
    private final AdapterView.OnItemClickListener itemClickListener = (parent, view, position, id) -> handleItemClick(parent, view, position, id);

    private void handleItemClick(AdapterView<?> parent, View view, int position, long id) {
        getAdapter().setSelectedPosition(position);
        getAdapter().notifyDataSetChanged();
    }

    /**
     * Installed while the selector is hidden so taps on a faded-out list do nothing.
     */
    private static void noOpItemClick(AdapterView<?> parent, View view, int position, long id) {
        // no op
    }

    private final ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            topGradient.setVisibility(isListScrollable() ? VISIBLE : INVISIBLE);
            bottomGradient.setVisibility(isListScrollable() ? VISIBLE : INVISIBLE);
        }
    };
    private final Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
            // Makes the view visible when a fade-in starts, since init and the non-animated hide
            // path leave it INVISIBLE.
            if (getVisibility() != VISIBLE) {
                setVisibility(VISIBLE);
            }
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // Hides only if show() still wants the view hidden when the fade ends.
            if (!shown && getVisibility() == VISIBLE) {
                setVisibility(INVISIBLE);
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            // do nothing
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
            // do nothing
        }
    };

    // == Constructors =========================================================================

    MPDefaultFloorSelector(Context context) {
        super(context);

        floorSelectionHandler = new OnFloorSelectionChangedListener() {
            @Override
            public void onFloorSelectionChanged(MPFloor floor) {
                if (floorSelectionListener != null) {
                    floorSelectionListener.onFloorSelectionChanged(floor);
                }
            }
        };

        init();
    }

    /**
     * For example, 16.9 gives false and 17.0 gives true.
     */
    private boolean isZoomSufficient() {
        return zoomLevel >= 17.f;
    }

    private void clearSelection() {
        adapter.setSelectedPosition(-1);
    }


    @Override
    public View getView() {
        return this;
    }

    // == Methods ==============================================================================
    private void init() {
        View.inflate(getContext(), R.layout.misdk_control_floor_selector, this);

        floors = new ArrayList<>();
        floorList = findViewById(R.id.misdk_floor_selector_list);
        bottomGradient = findViewById(R.id.misdk_bottom_gradient);
        topGradient = findViewById(R.id.misdk_top_gradient);

        // The adapter gets the relay rather than the external listener, so
        // setOnFloorSelectionChangedListener never has to call into the adapter.
        adapter = new FloorButtonAdapter(getContext(), R.layout.misdk_control_floor_selector_button);
        adapter.setFloorSelectionHandler(floorSelectionHandler);
        floorList.setAdapter(adapter);

        floorList.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
        floorList.setOnItemClickListener(itemClickListener);

        // Starts invisible and fully transparent, so the first show() fades in from alpha 0.
        this.setVisibility(INVISIBLE);
        this.setAlpha(0f);
    }

    FloorButtonAdapter getAdapter() {
        return adapter;
    }

    /**
     * Estimates content height from the first visible row times the floor count, and returns false
     * before any row is laid out. For example, 48 px rows and 10 floors give 480, which exceeds a
     * 400 px list, so it is scrollable.
     */
    boolean isListScrollable() {
        View listItem = floorList.getChildAt(0);

        return listItem != null && listItem.getHeight() * floors.size() > floorList.getHeight();
    }

    @Override
    public boolean isAutoFloorChangeEnabled() {
        return true;
    }

    /**
     * Matches by floor index rather than object identity, and returns -1 when no floor has that
     * index.
     */
    private int indexOfFloor(MPFloor floor) {
        for (int i = 0; i < floors.size(); i++) {
            if (floors.get(i).getFloorIndex() == floor.getFloorIndex()) {
                return i;
            }
        }

        return -1;
    }

    private void scrollToFloor(MPFloor floor) {
        if (!isListScrollable()) {
            return;
        }

        int i = indexOfFloor(floor);

        floorList.smoothScrollToPosition(i);
    }

    // == Overrides ============================================================================
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // From touch down until touch up, asks the parent not to intercept, so drags scroll the
        // list instead of reaching the parent.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_UP:
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            default:
                break;
        }

        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Removing before adding keeps the listener registered once, since init already added it
        // and a view can be attached more than once.
        floorList.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
        floorList.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
        super.onDetachedFromWindow();
    }

    // == Interface Methods ====================================================================
    @Override
    public void setList(List<MPFloor> list) {
        if (list == null) {
            return;
        }

        this.floors.clear();
        this.floors.addAll(list);

        // Sorting by MPFloor's natural order and then reversing gives descending order; if
        // compareTo orders by ascending index, floors 0, 2, 1 become 2, 1, 0.
        Collections.sort(this.floors, MPFloor::compareTo);
        Collections.reverse(this.floors);

        this.adapter.setFloors(this.floors);
        this.adapter.notifyDataSetChanged();
    }

    // == Setters ==============================================================================
    @Override
    public void setOnFloorSelectionChangedListener(OnFloorSelectionChangedListener listener) {
        this.floorSelectionListener = listener;
    }

    /**
     * Updates the adapter's selection first, then scrolls so the floor's row comes into view when
     * the list overflows.
     */
    @Override
    public void setSelectedFloor(MPFloor floor) {
        adapter.setSelectedFloor(floor);
        scrollToFloor(floor);
    }

    @Override
    public void setSelectedFloorByZIndex(int zIndex) {
        // With no floors, the call returns without touching the selection.
        if (floors == null || floors.isEmpty()) {
            return;
        }

        for (MPFloor floor : floors) {
            if (floor.getFloorIndex() == zIndex) {
                setSelectedFloor(floor);
                return;
            }
        }

        clearSelection();
    }

    @Override
    public void setUserPositionFloor(int zIndex) {
        adapter.setUserPositionFloor(zIndex);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void show(boolean shown, boolean animate) {
        // Because of the zoom check, show(true, ...) below zoom 17 hides the selector instead.
        this.shown = shown && isZoomSufficient();

        if (this.shown) {
            // A fade-out still running would otherwise finish and hide the view again.
            this.animate().cancel();
        }

        float currentAlpha = this.getAlpha();

        // Showing skips the fade when the view is already fully opaque. Clicks are re-enabled on
        // every show path.
        if (this.shown) {
            if (currentAlpha < 1.0f) {
                if (animate) {
                    this.animate().alpha(1).setDuration(500).setListener(animatorListener).start();
                } else {
                    setVisibility(VISIBLE);
                    this.setAlpha(1.f);
                }
            }

            floorList.setOnItemClickListener(itemClickListener);
        } else if (!this.shown) {
            // A nearly transparent view, at alpha 0.1 or less, is hidden at once rather than
            // faded.
            if (animate && currentAlpha > 0.1f) {
                this.animate().alpha(0).setDuration(500).setListener(animatorListener).start();
            } else {
                setVisibility(INVISIBLE);
                this.setAlpha(0f);
            }

            floorList.setOnItemClickListener((parent, view, position, id) -> noOpItemClick(parent, view, position, id));
        }
    }

    @Override
    public void zoomLevelChanged(float zoomLevel) {
        this.zoomLevel = zoomLevel;
        // Always animates, and passes false while no floors are set, even at high zoom.
        show(isZoomSufficient() && !floors.isEmpty(), true);
    }
}
