package com.dravono.apps.maps.positioning

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper
import com.quadarix.core.MPPoint
import com.quadarix.core.MPPositionProvider
import com.quadarix.core.MPPositionResultInterface
import com.quadarix.core.OnPositionUpdateListener
import com.quadarix.core.models.MPLatLng
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import java.util.concurrent.CopyOnWriteArrayList

/** The event's positioning: its id and the event it is for. */
data class PositioningProviderConfig(val eventId: String?, val positioningKey: String)

/** A position of the device: where it is and, indoors, its floor. */
data class DevicePosition(val latLng: MPLatLng, val floorIndex: Int?, val accuracy: Float) {
    val point: MPPoint get() = MPPoint(latLng, (floorIndex ?: 0).toDouble())

    /** As the map SDK reads a position. */
    fun toPositionResult(): MPPositionResultInterface {
        val position = this
        return object : MPPositionResultInterface {
            override fun getPoint(): MPPoint = position.point
            override fun hasFloor(): Boolean = position.floorIndex != null
            override fun getFloorIndex(): Int = position.floorIndex ?: 0
            override fun getAccuracy(): Float = position.accuracy
            override fun getBearing(): Float = Float.NaN
        }
    }
}

/**
 * The device's positions, from the platform's location service (GPS provider; an indoor fix carries its floor in the
 * extra `floorIndex`), as the map SDK's position provider and as a flow for the map screen.
 */
class PositionRepository(private val context: Context) : MPPositionProvider {
    private val locationManager = context.getSystemService(LocationManager::class.java)!!
    private val positions = MutableStateFlow<DevicePosition?>(null)
    private val listeners = CopyOnWriteArrayList<OnPositionUpdateListener>()
    private var started = false

    private val locationListener = LocationListener { onLocation(it) }

    fun positionUpdates(): Flow<DevicePosition?> = positions

    val latestDevicePosition: DevicePosition? get() = positions.value

    /** Starts listening once the location permission is granted; the last known fix comes first. */
    @SuppressLint("MissingPermission")
    fun start() {
        if (started || context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) return
        started = true
        locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER)?.let(::onLocation)
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000L, 0f, locationListener, Looper.getMainLooper())
        listeners.forEach { it.onPositioningStarted(this) }
    }

    fun stop() {
        if (!started) return
        started = false
        locationManager.removeUpdates(locationListener)
    }

    private fun onLocation(location: Location) {
        val floor = location.extras?.takeIf { it.containsKey("floorIndex") }?.getInt("floorIndex")
        val position = DevicePosition(MPLatLng(location.latitude, location.longitude), floor, location.accuracy)
        positions.value = position
        listeners.forEach { it.onPositionUpdate(position.toPositionResult()) }
    }

    override fun addOnPositionUpdateListener(listener: OnPositionUpdateListener) {
        listeners += listener
    }

    override fun removeOnPositionUpdateListener(listener: OnPositionUpdateListener) {
        listeners -= listener
    }

    override fun getLatestPosition(): MPPositionResultInterface? = positions.value?.toPositionResult()
}
