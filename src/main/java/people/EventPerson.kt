package people

import com.dravono.apps.data.model.PersonContext

/**
 * A person taking part in an event or a community.
 */
interface EventPerson {
    val id: String
    val personId: String
    val userId: String?
    val personContext: PersonContext
    val data: PersonData
    val status: ConnectionStatus?
    val isOnline: Boolean
}
