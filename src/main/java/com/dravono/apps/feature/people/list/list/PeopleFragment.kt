package com.dravono.apps.feature.people.list.list

import com.dravono.apps.core.ui.base.BaseViewModel
import com.dravono.apps.core.ui.base.ViewState

/**
 * The people screen's fragment on its Hilt-style base. No screen opens it (`PeopleListActivity` holds the
 * people list itself) and nothing names what it shows, so it stays abstract.
 */
abstract class PeopleFragment<S : ViewState, VM : BaseViewModel<S>> : PeopleFragmentBase<S, VM>()
