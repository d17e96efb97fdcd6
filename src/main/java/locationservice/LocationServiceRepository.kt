package locationservice

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import com.dravono.apps.maps.positioning.DevicePosition
import com.dravono.apps.maps.positioning.PositionRepository

/** Whether the user's position can be shown: permission, location service, a position. */
sealed interface LocationStatus {
    object PermissionDenied : LocationStatus
    object LocationDisabled : LocationStatus
    object Unavailable : LocationStatus
    data class Available(val position: DevicePosition) : LocationStatus
}

/** The user's position's status; once the location is allowed, the device's positions are listened to. */
class LocationServiceRepository(private val context: Context, private val positionRepository: PositionRepository) {
    fun getLocationStatus(): LocationStatus = when {
        context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED ->
            LocationStatus.PermissionDenied
        !context.getSystemService(LocationManager::class.java)!!.isLocationEnabled -> LocationStatus.LocationDisabled
        else -> positionRepository.start().let { positionRepository.latestDevicePosition }?.let { LocationStatus.Available(it) }
            ?: LocationStatus.Unavailable
    }
}
