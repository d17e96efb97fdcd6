package com.dravono.apps.feature.people.edit.fragment

/**
 * Receives the page moves requested by the fragment's previous and next buttons.
 */
interface PageNavigator {
    /**
     * Navigates to the next page.
     */
    fun goToNextPage()

    /**
     * Navigates to the previous page.
     */
    fun goToPreviousPage()
}
