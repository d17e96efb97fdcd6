package com.dravono.apps.feature.people.list.list

import com.dravono.apps.core.data.PreferencesManager
import com.dravono.apps.feature.myvisits.meet.MeetRepository
import com.dravono.apps.feature.people.PeopleNavigator
import common.Presenter
import javax.inject.Inject
import listing.BaseListViewModel
import listing.ListViewState
import session.SessionHelper

/**
 * The list of people online, on its Hilt-style base, with the fields its members injector sets. No screen
 * opens it: nothing names its list, state or view model, so it stays abstract.
 */
abstract class OnlinePeopleListFragment<T : Any, S : ListViewState<T>, VM : BaseListViewModel<T, S>> :
    OnlinePeopleListFragmentBase<T, S, VM>() {

    @Inject lateinit var sessionHelper: SessionHelper
    @Inject lateinit var presenter: Presenter
    @Inject lateinit var meetRepository: MeetRepository
    @Inject lateinit var peopleNavigator: PeopleNavigator
    @Inject lateinit var preferencesManager: PreferencesManager
}
