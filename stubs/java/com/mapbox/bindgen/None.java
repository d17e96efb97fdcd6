// Stand-in for the Mapbox Maps SDK (not served by any registry): com.mapbox.bindgen.None, the empty value.
package com.mapbox.bindgen;

public final class None {
    private static final None INSTANCE = new None();

    private None() {}

    public static None getInstance() { return INSTANCE; }
}
