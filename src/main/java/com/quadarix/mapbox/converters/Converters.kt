/*
 * Converts between the SDK's coordinate types and GeoJSON points, whose factory takes longitude
 * before latitude.
 */
package com.quadarix.mapbox.converters

import com.mapbox.geojson.Point
import com.quadarix.core.MPPoint
import com.quadarix.core.models.MPLatLng

fun MPPoint.toPoint(): Point = Point.fromLngLat(lng, lat)

fun MPLatLng.toPoint(): Point = Point.fromLngLat(longitude, latitude)

fun Point.toMPLatLng(): MPLatLng = MPLatLng(latitude(), longitude())
