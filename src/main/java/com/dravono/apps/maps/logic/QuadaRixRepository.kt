package com.dravono.apps.maps.logic

import android.content.Context
import com.dravono.apps.maps.positioning.PositioningProviderConfig
import com.quadarix.core.MPFilter
import com.quadarix.core.MPLocation
import com.quadarix.core.MPMapExtend
import com.quadarix.core.MPQuery
import com.quadarix.core.MPVenue
import com.quadarix.core.QuadaRix
import com.quadarix.core.models.MPLatLngBounds
import java.util.concurrent.CompletableFuture
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

/** The indoor map SDK's data for the app: the SDK loaded for the app's key, its venues, places and search. */
class QuadaRixRepository(private val context: Context, private val apiKey: String) {

    private var loaded = false

    /** Loads the SDK for the key, once (through its key check; a data set cached for the key loads without it). */
    suspend fun load() {
        if (loaded) return
        suspendCancellableCoroutine { continuation ->
            QuadaRix.load(context, apiKey) { error ->
                if (error == null) continuation.resume(Unit) else continuation.resumeWithException(IllegalStateException(error.message))
            }
        }
        loaded = true
    }

    fun getVenue(venueId: String): MPVenue? = QuadaRix.getVenues()?.getVenue(venueId)

    fun getLocation(locationId: String): MPLocation? = QuadaRix.getLocationById(locationId)

    /** Whether the map offers locating the user outside the venue: the solution's app setting `outdoorLocationButton`. */
    fun hasOutdoorLocationButton(): Boolean = QuadaRix.getAppConfig()?.appSettings?.get("outdoorLocationButton") == "true"

    /** The event's positioning; fails when the event names none. */
    suspend fun getPositioningProviderConfig(eventId: String?, positioningKey: String?): PositioningProviderConfig =
        PositioningProviderConfig(eventId, checkNotNull(positioningKey) { "No positioning for the event" })

    /** The first place of the venue [venueAdministrativeId] with one of the [externalIds]. */
    fun findLocation(venueAdministrativeId: String, externalIds: List<String>): MPLocation? =
        QuadaRix.getLocationsByExternalIds(externalIds).orEmpty().firstOrNull { it.venue == venueAdministrativeId }

    /** Up to [take] places matching [query] (within [bounds], when given). */
    fun searchLocations(query: String, take: Int, bounds: MPLatLngBounds?): CompletableFuture<List<MPLocation>> {
        val result = CompletableFuture<List<MPLocation>>()
        val filter = MPFilter.Builder().setTake(take)
        if (bounds != null) filter.setMapExtend(MPMapExtend(bounds))
        QuadaRix.getLocationsAsync(MPQuery.Builder().setQuery(query).build(), filter.build()) { locations, error ->
            if (error == null) result.complete(locations.orEmpty()) else result.completeExceptionally(IllegalStateException(error.message))
        }
        return result
    }
}
