package com.dravono.apps.core.common

/**
 * Corner radii in dp; a corner not given takes [radius].
 */
class CornerRadiiDp(
    radius: Float = 0f,
    val topLeft: Float = radius,
    val topRight: Float = radius,
    val bottomRight: Float = radius,
    val bottomLeft: Float = radius,
) {
    /**
     * An x/y pair per corner: top-left, top-right, bottom-right, bottom-left.
     */
    val radii: List<Float>
        get() = listOf(topLeft, topLeft, topRight, topRight, bottomRight, bottomRight, bottomLeft, bottomLeft)
}
