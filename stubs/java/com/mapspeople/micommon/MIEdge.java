/*
 * Stand-in for the native micommon location index (com.mapspeople.micommon), which is not served:
 * a plain Java replacement written from the SDK callers (LocationIndex, MPLocation, FloatRangeHolder).
 */
package com.mapspeople.micommon;

/** A route graph edge; RouteSegment only holds the reference. */
public class MIEdge {
}
