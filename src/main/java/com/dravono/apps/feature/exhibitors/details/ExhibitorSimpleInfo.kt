package com.dravono.apps.feature.exhibitors.details

import com.dravono.apps.feature.exhibitors.list.ExhibitorListContext

/** What the exhibitor carousel needs to open one exhibitor's page. */
data class ExhibitorSimpleInfo(val id: String, val name: String, val listContext: ExhibitorListContext)
