// Stand-in for the Mapbox Maps SDK (not served by any registry): the callback of
// MapboxMap.queryRenderedFeatures.
package com.mapbox.maps;

import com.mapbox.bindgen.Expected;
import java.util.List;

public interface QueryRenderedFeaturesCallback {
    void run(Expected<String, List<QueriedRenderedFeature>> features);
}
