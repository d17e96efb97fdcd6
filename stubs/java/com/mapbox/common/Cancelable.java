// Stand-in for the Mapbox Maps SDK (not served by any registry): com.mapbox.common.Cancelable.
package com.mapbox.common;

public interface Cancelable {
    void cancel();
}
