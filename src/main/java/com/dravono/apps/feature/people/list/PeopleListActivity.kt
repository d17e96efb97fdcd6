/*
 * Hosts either a people list or a single person's page in one full-screen container. The choice
 * comes from the intent extras that its two factory methods set.
 */
package com.dravono.apps.feature.people.list

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import com.dravono.apps.R
import com.dravono.apps.core.ui.base.BaseViewModel
import com.dravono.apps.core.ui.base.ViewState
import com.dravono.apps.data.model.PersonContext
import com.dravono.apps.feature.people.list.list.PeopleListFragment
import com.dravono.apps.feature.people.person.PersonFragment

/**
 * The people screen: the people list of a view of an event, the page of a person opened from it above it;
 * with a user id, that person's page at once.
 */
class PeopleListActivity : PeopleListActivityBase<ViewState, BaseViewModel<ViewState>>() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(FrameLayout(this).apply { id = R.id.screenContainer })
        // Runs only on a fresh start; after recreation the fragment manager restores the fragment
        // that is already in the container.
        if (savedInstanceState == null) {
            // The event id is required in both cases. A list also needs the view id, and it throws
            // here when that is missing.
            val eventId = intent.getStringExtra(EXTRA_EVENT_ID)!!
            val userId = intent.getStringExtra(EXTRA_USER_ID)
            // A user id wins over the view. With one, the person page opens directly with an empty
            // name until the person loads. commitNow puts the fragment in place before onCreate
            // returns.
            supportFragmentManager.beginTransaction()
                .replace(
                    R.id.screenContainer,
                    if (userId == null) PeopleListFragment.create(eventId, intent.getStringExtra(EXTRA_VIEW_ID)!!)
                    else PersonFragment.newInstance(userId, PersonContext.Event(eventId), ""),
                )
                .commitNow()
        }
    }

    companion object {
        private const val EXTRA_EVENT_ID = "eventId"
        private const val EXTRA_VIEW_ID = "viewId"
        private const val EXTRA_USER_ID = "userId"

        fun createIntent(context: Context, eventId: String, viewId: String): Intent =
            Intent(context, PeopleListActivity::class.java).putExtra(EXTRA_EVENT_ID, eventId).putExtra(EXTRA_VIEW_ID, viewId)

        fun createPersonIntent(context: Context, eventId: String, userId: String): Intent =
            Intent(context, PeopleListActivity::class.java).putExtra(EXTRA_EVENT_ID, eventId).putExtra(EXTRA_USER_ID, userId)
    }
}
