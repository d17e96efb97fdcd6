package com.dravono.apps.feature.people

import android.widget.Toast
import androidx.fragment.app.FragmentActivity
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

    /** The chat screen is not in the program yet: the chat asked for is named instead. */
    fun openChat(activity: FragmentActivity, userId: String, startNewConversation: Boolean) {
        Toast.makeText(activity, activity.getString(R.string.chat_with, userId), Toast.LENGTH_SHORT).show()
    }
}
