package com.quadarix.mapbox.internal

import com.quadarix.core.MPViewMaker

/**
 * Removes the given 3D models from the style, then adds the models of the view makers that are not added yet.
 */
internal suspend fun MapRenderer.styleModelSync(styleModelIds: Set<String>, data: List<MPViewMaker?>?) {
    mapProvider.getStyle { style ->
        styleModelIds.forEach { id ->
            style.removeStyleModel(id)
            model3DIds.remove(id)
        }

        // Removal runs first, so an id both removed and present in data is added back.
        data?.forEach { pair ->
            val id = pair?.model3DId
            if (id != null && !model3DIds.contains(id)) {
                // Recorded even with a null URI, so that id is skipped until removed.
                model3DIds.add(id)
                pair.model3DUri?.let { uri ->
                    style.addStyleModel(id, uri)
                }
            }
        }
    }
}
