// Stand-in for the Mapbox Maps SDK (not served by any registry): com.mapbox.bindgen.Expected,
// either a value or an error.
package com.mapbox.bindgen;

import androidx.annotation.Nullable;

public final class Expected<E, V> {
    private final E error;
    private final V value;

    Expected(E error, V value) {
        this.error = error;
        this.value = value;
    }

    public boolean isValue() { return error == null; }

    public boolean isError() { return error != null; }

    @Nullable
    public V getValue() { return value; }

    @Nullable
    public E getError() { return error; }
}
