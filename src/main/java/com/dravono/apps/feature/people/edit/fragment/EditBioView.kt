package com.dravono.apps.feature.people.edit.fragment

/** The biography page as its pager drives it. */
interface EditBioView {
    fun setPageNavigator(pageNavigator: PageNavigator?)
}
