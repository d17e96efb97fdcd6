package com.dravono.apps.feature.people.list.list

import banner.BannerEvent
import com.dravono.apps.core.data.model.person.Person
import com.dravono.apps.data.model.PersonContext

/** What the people list asks its screen to do. */
sealed class PeopleListEvent {
    data class AdClicked(val bannerAd: BannerEvent) : PeopleListEvent()

    /** Open the person. */
    data class PersonClicked(val statusLabel: String, val userId: String, val personContext: PersonContext, val person: Person) :
        PeopleListEvent()

    /** Start a chat with the person. */
    data class PersonStatusClicked(val userId: String, val shouldStartNewConversation: Boolean) : PeopleListEvent()
}
