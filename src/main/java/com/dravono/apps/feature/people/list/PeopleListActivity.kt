package com.dravono.apps.feature.people.list

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import com.dravono.apps.R
import com.dravono.apps.core.ui.base.BaseViewModel
import com.dravono.apps.core.ui.base.ViewState
import com.dravono.apps.feature.people.list.list.PeopleListFragment

/** The people screen: the people list of a view of an event, the page of a person opened from it above it. */
class PeopleListActivity : PeopleListActivityBase<ViewState, BaseViewModel<ViewState>>() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(FrameLayout(this).apply { id = R.id.screenContainer })
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.screenContainer, PeopleListFragment.create(intent.getStringExtra(EXTRA_EVENT_ID)!!, intent.getStringExtra(EXTRA_VIEW_ID)!!))
                .commitNow()
        }
    }

    companion object {
        private const val EXTRA_EVENT_ID = "eventId"
        private const val EXTRA_VIEW_ID = "viewId"

        fun createIntent(context: Context, eventId: String, viewId: String): Intent =
            Intent(context, PeopleListActivity::class.java).putExtra(EXTRA_EVENT_ID, eventId).putExtra(EXTRA_VIEW_ID, viewId)
    }
}
