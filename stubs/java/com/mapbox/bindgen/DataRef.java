// Stand-in for the Mapbox Maps SDK (not served by any registry): com.mapbox.bindgen.DataRef, a
// direct byte buffer handed to the renderer.
package com.mapbox.bindgen;

import java.nio.ByteBuffer;

public final class DataRef {
    private final ByteBuffer buffer;

    public DataRef(ByteBuffer buffer) { this.buffer = buffer; }

    public ByteBuffer getBuffer() { return buffer; }
}
