/*
 * Defines three parcelable person kinds behind one sealed type, so any of them can be passed as a
 * Parcelable and read through a shared id, event id, data and status. Each variant maps id to its
 * own key field and derives eventId in its own way. withData returns a copy in which only data is
 * replaced, so the id and status stay unchanged.
 */
package people

import android.os.Parcelable
import com.dravono.apps.data.model.PersonContext
import kotlinx.parcelize.Parcelize

sealed class PersonEntity : Parcelable {
    abstract val id: String
    abstract val eventId: String?
    abstract val data: PersonData
    abstract val status: ConnectionStatus?

    abstract fun withData(personData: PersonData): PersonEntity

    /**
     * The id initializer runs again in the constructor that copy calls, so it always follows
     * contactId.
     */
    @Parcelize
    data class ContactEntity(
        val contactId: String,
        override val data: PersonData,
        override val status: ConnectionStatus?,
        val qualifiersEventId: String? = null
    ) : PersonEntity() {
        override val id = contactId
        override val eventId: String?
            get() = qualifiersEventId

        override fun withData(personData: PersonData) = copy(data = personData)
    }

    @Parcelize
    data class UserEntity(
        val userId: String,
        val customFieldsEventId: String?,
        override val data: PersonData,
        override val status: ConnectionStatus?,
        val qualifiersEventId: String? = null
    ) : PersonEntity() {
        override val id = userId
        /**
         * eventId reads only qualifiersEventId, and customFieldsEventId has no effect on it.
         */
        override val eventId: String?
            get() = qualifiersEventId

        override fun withData(personData: PersonData) = copy(data = personData)
    }

    @Parcelize
    data class EventPersonEntity(
        val eventPersonId: String,
        val userId: String?,
        val personContext: PersonContext,
        override val data: PersonData,
        override val status: ConnectionStatus?
    ) : PersonEntity() {
        override val id = eventPersonId
        /**
         * An event context gives its own event id, while a community context has none and yields
         * null.
         */
        override val eventId: String?
            get() = when (personContext) {
                is PersonContext.Event -> personContext.eventId
                is PersonContext.Community -> null
            }

        override fun withData(personData: PersonData) = copy(data = personData)
    }
}
