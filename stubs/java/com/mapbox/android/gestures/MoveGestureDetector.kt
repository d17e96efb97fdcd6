// Stand-in for the Mapbox gestures library (not served by any registry): the move detector that
// OnMoveListener receives; here it carries the last focal point of the drag.
package com.mapbox.android.gestures

class MoveGestureDetector {
    var focalPointX = 0f
    var focalPointY = 0f
}
