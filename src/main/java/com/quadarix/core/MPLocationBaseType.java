package com.quadarix.core;

import java.util.Locale;

/**
 * The kind of place a location is.
 */
public enum MPLocationBaseType {
    POI, AREA, ROOM, ASSET, FLOOR, BUILDING, VENUE;

    /**
     * The type its lower-case name names ("room" gives ROOM); unknown or null text gives POI.
     */
    public static MPLocationBaseType fromString(String type) {
        if (type != null) {
            for (MPLocationBaseType t : values()) {
                if (t.name().toLowerCase(Locale.ROOT).equals(type.toLowerCase(Locale.ROOT))) return t;
            }
        }
        return POI;
    }
}
