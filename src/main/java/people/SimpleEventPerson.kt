/*
 * Holds one person in an event or community context, with helpers that copy it or match an id.
 */
package people

import domain.Aggregation
import com.dravono.apps.data.model.PersonContext

data class SimpleEventPerson(
    override val personId: String,
    override val userId: String?,
    override val personContext: PersonContext,
    override val data: PersonData,
    override val status: ConnectionStatus?,
    override val isOnline: Boolean,
    val type: String?,
    val aggregation: Aggregation?
): EventPerson {

    override val id: String
        get() = personId

    fun withStatus(status: ConnectionStatus?): SimpleEventPerson {
        return copy(status = status)
    }

    /**
     * True when the given id equals the user id or the person id; when userId is null, only
     * personId can match.
     */
    infix fun matchesId(id: String): Boolean {
        return userId == id || personId == id
    }
}
