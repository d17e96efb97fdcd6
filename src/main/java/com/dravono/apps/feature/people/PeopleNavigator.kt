package com.dravono.apps.feature.people

import android.content.Intent
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import com.dravono.apps.LauncherActivity
import com.dravono.apps.core.data.model.person.Person
import com.dravono.apps.data.model.PersonContext
import com.dravono.apps.feature.people.person.PersonFragment

/** Opens what the people screens lead to: a person's page, a chat with a person. */
class PeopleNavigator {

    /** The person's page over the screen's content, until the user goes back. */
    fun openPerson(activity: FragmentActivity, userId: String, personContext: PersonContext, person: Person) {
        activity.supportFragmentManager.beginTransaction()
            .replace(com.dravono.apps.R.id.screenContainer, PersonFragment.newInstance(userId, personContext, person.name))
            .addToBackStack(null)
            .commit()
    }

    /** The chat with the user, on the launcher's chat screen (its channel is made when there is none). */
    fun openChat(activity: FragmentActivity, userId: String, startNewConversation: Boolean) {
        activity.startActivity(
            Intent(activity, LauncherActivity::class.java)
                .putExtra(LauncherActivity.EXTRA_SCREEN, LauncherActivity.SCREEN_CHAT)
                .putExtra(LauncherActivity.EXTRA_USER, userId)
        )
    }
}
