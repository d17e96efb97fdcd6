package com.quadarix.core;

import com.quadarix.core.models.MPIMarker;

/** A marker MapControl keeps by id (the route's start and end markers). */
interface Marker extends MPIMarker {
}
