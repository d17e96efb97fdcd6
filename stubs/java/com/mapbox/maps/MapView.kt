// Stand-in for the Mapbox Maps SDK (not served by any registry): com.mapbox.maps.MapView, the
// Android view that hosts a map. It draws nothing itself (the renderer is not rebuilt); it owns the
// MapboxMap, whose projection uses this view's size, turns touches into the map's gestures (a tap is
// a map click, a drag moves the camera) and hands the host's lifecycle on to its observers.
package com.mapbox.maps

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.FrameLayout
import com.mapbox.android.gestures.MoveGestureDetector
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.math.hypot

open class MapView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    val mapboxMap: MapboxMap = MapboxMap(this)
    internal val lifecycleObservers = CopyOnWriteArrayList<MapboxLifecycleObserver>()
    private val detector = MoveGestureDetector()
    private var downX = 0f
    private var downY = 0f
    private var lastX = 0f
    private var lastY = 0f
    private var moving = false

    fun onStart() = lifecycleObservers.forEach { it.onStart(); it.onResume() }

    fun onStop() = lifecycleObservers.forEach { it.onStop() }

    fun onDestroy() = lifecycleObservers.forEach { it.onDestroy() }

    fun onLowMemory() = lifecycleObservers.forEach { it.onLowMemory() }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.x; downY = event.y; lastX = event.x; lastY = event.y
                moving = false
            }
            MotionEvent.ACTION_MOVE -> {
                if (!moving && hypot(event.x - downX, event.y - downY) > ViewConfiguration.get(context).scaledTouchSlop) {
                    moving = true
                    detector.focalPointX = event.x; detector.focalPointY = event.y
                    mapboxMap.onMoveBegin(detector)
                }
                if (moving) {
                    detector.focalPointX = event.x; detector.focalPointY = event.y
                    mapboxMap.onMove(detector, event.x - lastX, event.y - lastY)
                    lastX = event.x; lastY = event.y
                }
            }
            MotionEvent.ACTION_UP -> {
                if (moving) mapboxMap.onMoveEnd(detector)
                else mapboxMap.onClick(ScreenCoordinate(event.x.toDouble(), event.y.toDouble()))
                moving = false
            }
            MotionEvent.ACTION_CANCEL -> {
                if (moving) mapboxMap.onMoveEnd(detector)
                moving = false
            }
        }
        return true
    }
}
