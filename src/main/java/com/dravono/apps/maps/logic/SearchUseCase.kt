package com.dravono.apps.maps.logic

import com.quadarix.core.MPLocation
import com.quadarix.core.models.MPLatLngBounds
import java.util.concurrent.CompletableFuture

/** The map's search: up to [take] places that match the query, in the venue's bounds. */
class SearchUseCase(private val quadaRixRepository: QuadaRixRepository) {
    fun search(query: String, take: Int, bounds: MPLatLngBounds?): CompletableFuture<List<MPLocation>> =
        quadaRixRepository.searchLocations(query.trim(), take, bounds)
}
