/*
 * Both services build a Mapbox request path from the SDK points and hand it to get. get sends it
 * through one OkHttp client and reports either the parsed JSON body or an MIError. The Mapbox
 * answer is then rebuilt as a JsonObject in the field layout that MPJsonParser reads into MPRoute
 * or MPDistanceMatrixResponse. Because get enqueues the call, results reach the listeners on
 * OkHttp's callback thread rather than the main thread.
 */
package com.quadarix.mapbox.internal

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.quadarix.core.MPDirectionsConfig
import com.quadarix.core.MPDistanceMatrixResponse
import com.quadarix.core.MPDistanceMatrixServiceInterface
import com.quadarix.core.MPIDirectionsService
import com.quadarix.core.MPJsonParser
import com.quadarix.core.MPPoint
import com.quadarix.core.MPRoute
import com.quadarix.core.OnDistanceMatrixResultListener
import com.quadarix.core.OnRouteResultListener
import com.quadarix.core.errors.MIError
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.IOException
import java.util.Locale
import kotlin.math.roundToInt

/**
 * The map provider's directions and distance matrix, for the parts of a route outside every graph:
 * the Mapbox Directions and Matrix APIs (the profile from the travel mode), their answers turned
 * into the SDK's route and matrix. The setting quadarix.server sends the requests to that server,
 * as for the SDK's own hosts.
 */
internal class DirectionsService : MPIDirectionsService, MPDistanceMatrixServiceInterface {
    private val client = OkHttpClient()

    override fun query(origin: MPPoint, destination: MPPoint, config: MPDirectionsConfig, listener: OnRouteResultListener) {
        // Case is ignored; any mode other than bicycling or driving, including null, asks for the
        // walking profile, so "Transit" gives walking.
        val profile = when (config.travelMode?.uppercase(Locale.ROOT)) {
            "BICYCLING" -> "cycling"
            "DRIVING" -> "driving"
            else -> "walking"
        }
        get("/directions/v5/mapbox/$profile/${coordinates(listOf(origin, destination))}?geometries=geojson&steps=true" +
                "&language=${config.language ?: "en"}") { answer, error ->
            val route = answer?.getAsJsonArray("routes")?.firstOrNull()?.asJsonObject
            // get already turns a failed call or a non-Ok code into an error, so the MIError(3006)
            // fallback is used only when the answer says Ok but lists no route.
            if (route == null) {
                listener.onRouteResult(null, error ?: MIError(3006))
            } else {
                // Only the first route is used, and all its points get the origin's floor index.
                listener.onRouteResult(MPJsonParser.parse(toRoute(route, origin.floorIndex, config.travelMode), MPRoute::class.java), null)
            }
        }
    }

    override fun getMatrix(origins: List<MPPoint>, destinations: List<MPPoint>, avoid: List<String>, exclude: List<String>,
                           minimizeFloorChanges: Boolean, listener: OnDistanceMatrixResultListener) {
        // Origins and destinations go into one coordinate list. With 2 origins and 3 destinations,
        // the sources are "0;1" and the destinations "2;3;4", the indices that follow the origins.
        val sources = origins.indices.joinToString(";")
        val targets = destinations.indices.joinToString(";") { (it + origins.size).toString() }
        get("/directions-matrix/v1/mapbox/walking/${coordinates(origins + destinations)}?sources=$sources" +
                "&destinations=$targets&annotations=distance,duration") { answer, error ->
            if (answer == null) {
                // A failed request reaches the listener with the error from get and no matrix.
                listener.onDistanceMatrixResult(null, error)
                return@get
            }
            val rows = JsonArray()
            for (i in origins.indices) {
                val elements = JsonArray()
                for (j in destinations.indices) {
                    // The answer is indexed by source row, then destination column, in the order
                    // the points were sent, so i and j map straight back to origins and
                    // destinations.
                    val metres = answer.getAsJsonArray("distances")[i].asJsonArray[j]
                    val seconds = answer.getAsJsonArray("durations")[i].asJsonArray[j]
                    elements.add(JsonObject().apply {
                        // A null distance marks a pair with no route; it gets ZERO_RESULTS and no
                        // distance or duration.
                        addProperty("status", if (metres.isJsonNull) "ZERO_RESULTS" else "OK")
                        if (!metres.isJsonNull) {
                            // Metres and seconds are rounded to whole numbers; for example, 152.6
                            // m becomes 153.
                            add("distance", JsonObject().apply { addProperty("value", metres.asDouble.roundToInt()) })
                            add("duration", JsonObject().apply { addProperty("value", seconds.asDouble.roundToInt()) })
                        }
                    })
                }
                rows.add(JsonObject().apply { add("elements", elements) })
            }
            val matrix = JsonObject().apply {
                addProperty("status", "OK")
                add("rows", rows)
            }
            listener.onDistanceMatrixResult(MPJsonParser.parse(matrix, MPDistanceMatrixResponse::class.java), null)
        }
    }

    /** A route of the SDK (legs, steps, coordinates on the given floor) from a Mapbox route. */
    private fun toRoute(route: JsonObject, floorIndex: Int, travelMode: String?): JsonObject {
        val legs = JsonArray()
        for (leg in route.getAsJsonArray("legs")) {
            val steps = JsonArray()
            for (element in leg.asJsonObject.getAsJsonArray("steps")) {
                val step = element.asJsonObject
                val geometry = JsonArray()
                // GeoJSON coordinates are [longitude, latitude], so index 1 is the latitude and
                // index 0 the longitude.
                for (c in step.getAsJsonObject("geometry").getAsJsonArray("coordinates")) {
                    geometry.add(JsonObject().apply {
                        addProperty("lat", c.asJsonArray[1].asDouble)
                        addProperty("lng", c.asJsonArray[0].asDouble)
                        addProperty("zLevel", floorIndex)
                    })
                }
                steps.add(JsonObject().apply {
                    // A step's start and end are the first and last points of its own geometry.
                    add("start_location", geometry.first())
                    add("end_location", geometry.last())
                    add("distance", step.get("distance"))
                    add("duration", step.get("duration"))
                    add("geometry", geometry)
                    add("maneuver", step.getAsJsonObject("maneuver")?.get("type"))
                    add("html_instructions", step.getAsJsonObject("maneuver")?.get("instruction"))
                    addProperty("travel_mode", travelMode)
                    addProperty("routeContext", "OutsideVenue")
                })
            }
            legs.add(JsonObject().apply {
                add("distance", leg.asJsonObject.get("distance"))
                add("duration", leg.asJsonObject.get("duration"))
                // A leg starts where its first step starts and ends where its last step ends.
                add("start_location", steps.first().asJsonObject.get("start_location"))
                add("end_location", steps.last().asJsonObject.get("end_location"))
                add("steps", steps)
            })
        }
        return JsonObject().apply { add("legs", legs) }
    }

    /**
     * Locale.ROOT keeps the decimal separator a dot on any device. A point at lng 12.5, lat 55.6
     * becomes "12.5000000,55.6000000", and points are joined with semicolons.
     */
    private fun coordinates(points: List<MPPoint>) =
        points.joinToString(";") { String.format(Locale.ROOT, "%.7f,%.7f", it.lng, it.lat) }

    /** Asks the API; the answer is the body when it says "Ok", else the error. */
    private fun get(pathAndQuery: String, answer: (JsonObject?, MIError?) -> Unit) {
        // The path and query are appended to the Mapbox host before any override is applied.
        var url = "$API$pathAndQuery".toHttpUrl()
        // When the system property is set, only its scheme, host and port are used; the Mapbox
        // path and query are kept and sent unchanged to that server.
        System.getProperty("quadarix.server")?.toHttpUrl()?.let { to ->
            url = url.newBuilder().scheme(to.scheme).host(to.host).port(to.port).build()
        }
        client.newCall(Request.Builder().url(url).build()).enqueue(object : Callback {
            // A network failure carries the exception's message.
            override fun onFailure(call: Call, e: IOException) = answer(null, MIError(3001, e.message))

            override fun onResponse(call: Call, response: Response) {
                val body = response.body?.string()
                val json = if (response.isSuccessful && body != null) JsonParser.parseString(body).asJsonObject else null
                // The body counts only when the HTTP status succeeded and its JSON code is "Ok".
                // Otherwise the error carries the HTTP status, which is 200 when Mapbox answered
                // with another code.
                if (json?.get("code")?.asString == "Ok") answer(json, null) else answer(null, MIError(3001, response.code))
            }
        })
    }

    private companion object {
        const val API = "https://api.mapbox.com"
    }
}
