/*
 * Builds person entities from domain models or from a bare user id.
 */
package people

import people.PersonEntity.EventPersonEntity
import people.PersonEntity.UserEntity

object EntityMapper {
    fun toEventPersonEntity(person: SimpleEventPerson): EventPersonEntity {
        return EventPersonEntity(
            eventPersonId = person.personId,
            userId = person.userId,
            personContext = person.personContext,
            data = person.data,
            status = person.status
        )
    }

    /**
     * The second argument, customFieldsEventId, is null here and qualifiersEventId keeps its null
     * default, so eventId on the result is null.
     */
    fun toUserEntity(user: User): UserEntity {
        return UserEntity(
            user.userId,
            null,
            user.data,
            user.status
        )
    }

    /**
     * Fills the PersonData with blank strings and nulls, and sets a null status.
     */
    fun emptyUserEntity(userId: String): UserEntity {
        return UserEntity(
            userId,
            null,
            PersonData("", "", null, null, null),
            null,
        )
    }
}
