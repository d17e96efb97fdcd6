package com.dravono.apps.android.ui.me

import exhibitors.ExhibitorItemData
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import medetails.ExhibitorsSectionData

/** The Me screen's exhibitor block: hidden, or the exhibitor chosen among the user's teams. */
sealed class ExhibitorSection {
    data object Hidden : ExhibitorSection()
    data class Shown(val exhibitor: ExhibitorItemData) : ExhibitorSection()
}

/** Keeps which of the user's exhibitor teams is chosen (the first, until another is). */
class ExhibitorsSectionManager {
    private val section = MutableStateFlow<ExhibitorSection>(ExhibitorSection.Hidden)
    val exhibitorsSection: StateFlow<ExhibitorSection> = section
    private var teams: List<ExhibitorItemData> = emptyList()

    var selectedExhibitorId: String? = null
        private set

    fun fetchDetails(data: ExhibitorsSectionData, userId: String) {
        teams = (data as? ExhibitorsSectionData.Loaded)?.data.orEmpty()
        val selected = teams.firstOrNull { it.exhibitor.details.id == selectedExhibitorId } ?: teams.firstOrNull()
        select(selected)
    }

    fun onExhibitorSelected(exhibitorId: String) {
        teams.firstOrNull { it.exhibitor.details.id == exhibitorId }?.let(::select)
    }

    private fun select(exhibitor: ExhibitorItemData?) {
        selectedExhibitorId = exhibitor?.exhibitor?.details?.id
        section.value = exhibitor?.let { ExhibitorSection.Shown(it) } ?: ExhibitorSection.Hidden
    }
}
