package com.dravono.apps.maps.logic

import com.dravono.apps.core.common.StringResourceProvider
import com.dravono.apps.maps.R

/** The level a place is on, as the cards show it: the floor's name, else "Level" and its index. */
class LevelTextCreator(private val stringResourceProvider: StringResourceProvider) {
    fun create(floorName: String?, floorIndex: Int?): String =
        floorName?.takeIf { it.isNotBlank() } ?: "${stringResourceProvider.getString(R.string.map_level)} ${floorIndex ?: ""}".trim()
}
