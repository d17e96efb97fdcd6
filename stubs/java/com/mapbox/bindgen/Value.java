// Stand-in for the Mapbox Maps SDK (not served by any registry): com.mapbox.bindgen.Value, a boxed
// style value.
package com.mapbox.bindgen;

import java.util.Objects;

public class Value {
    private final Object contents;

    public Value(Object contents) { this.contents = contents; }

    public static Value valueOf(long value) { return new Value(value); }

    public static Value valueOf(boolean value) { return new Value(value); }

    public static Value valueOf(double value) { return new Value(value); }

    public static Value valueOf(String value) { return new Value(value); }

    public Object getContents() { return contents; }

    @Override
    public boolean equals(Object o) { return o instanceof Value && Objects.equals(contents, ((Value) o).contents); }

    @Override
    public int hashCode() { return Objects.hashCode(contents); }

    @Override
    public String toString() { return String.valueOf(contents); }
}
