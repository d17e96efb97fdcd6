package person

import com.dravono.apps.data.model.PersonContext

/** A person as a profile page opens it. */
data class Profile(val id: String, val personId: String?, val firstName: String?, val lastName: String?, val imageUrl: String?)

/** Where a person opens. */
sealed class PersonNavigation {
    data class Details(
        val profileId: String,
        val userId: String,
        val personContext: PersonContext,
        val profile: Profile,
        val source: String?,
    ) : PersonNavigation()
}
