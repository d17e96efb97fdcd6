// Stand-in for the Mapbox Maps SDK (not served by any registry): the callback of
// MapboxMap.querySourceFeatures.
package com.mapbox.maps;

import com.mapbox.bindgen.Expected;
import java.util.List;

public interface QuerySourceFeaturesCallback {
    void run(Expected<String, List<QueriedSourceFeature>> features);
}
