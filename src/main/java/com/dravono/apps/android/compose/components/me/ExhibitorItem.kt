package com.dravono.apps.android.compose.components.me

/** An exhibitor in the team picker. */
data class ExhibitorItem(val id: String, val name: String, val logoUrl: String?, val isSelected: Boolean)
