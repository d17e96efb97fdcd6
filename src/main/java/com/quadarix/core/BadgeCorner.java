/*
 * Pairs each of four Gson-serialized corner names with an MPBadgePosition and maps a position back
 * to its corner, so badge placement can be stored and read by name.
 */
package com.quadarix.core;

import com.google.gson.annotations.SerializedName;

enum BadgeCorner
{
    @SerializedName("BOTTOM_RIGHT")
    BOTTOM_RIGHT(MPBadgePosition.bottomRight),

    @SerializedName("BOTTOM_LEFT")
    BOTTOM_LEFT(MPBadgePosition.bottomLeft),

    @SerializedName("TOP_RIGHT")
    TOP_RIGHT(MPBadgePosition.topRight),

    @SerializedName("TOP_LEFT")
    TOP_LEFT(MPBadgePosition.topLeft);

    MPBadgePosition   badgePosition;

    static BadgeCorner fromBadgePosition(MPBadgePosition position) {

        if (position.equals(MPBadgePosition.bottomLeft)) {
            return BOTTOM_LEFT;
        } else if (position.equals(MPBadgePosition.bottomRight)) {
            return BOTTOM_RIGHT;
        } else if (position.equals(MPBadgePosition.topLeft)) {
            return TOP_LEFT;
        } else {
            return TOP_RIGHT;
        }
    }

    BadgeCorner(MPBadgePosition position) {
        badgePosition = position;
    }
}
