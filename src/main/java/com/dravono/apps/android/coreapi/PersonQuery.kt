/*
 * Fetches one person by user id, optionally within an event, and splits the response into the
 * shared PersonFields, a biography and the person's custom fields. CustomFieldFields, defined here
 * too, is also read by ProfileFields. Its SELECTION and read() therefore serve both the person and
 * the profile operations.
 */
package com.dravono.apps.android.coreapi

import com.apollographql.apollo.api.Adapter
import com.apollographql.apollo.api.CompiledField
import com.apollographql.apollo.api.CustomScalarAdapters
import com.apollographql.apollo.api.Query
import com.apollographql.apollo.api.json.JsonWriter

/** A person of an event (no event: of its community) by user id, with their biography and custom fields. */
data class PersonQuery(val userId: String, val eventId: String?) : Query<PersonQuery.Data> {

    data class Data(val person: PersonFields, val biography: String?, val customFields: List<CustomFieldFields>) : Query.Data

    override fun document(): String = OPERATION_DOCUMENT
    override fun id(): String = OPERATION_NAME
    override fun name(): String = OPERATION_NAME

    override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, withDefaultValues: Boolean) {
        writer.name("userId").value(userId)
        writer.nullableValue("eventId", eventId)
    }

    override fun adapter(): Adapter<Data> = MapDataAdapter { data ->
        val person = data.obj("person")
        // The same person object feeds PersonFields.read and the biography and customFields
        // lookups, because the document selects all of them on person.
        Data(PersonFields.read(person), person.string("biography"), person.objects("customFields").map(CustomFieldFields::read))
    }

    override fun rootField(): CompiledField = rootField("Query")

    companion object {
        const val OPERATION_NAME: String = "PersonQuery"

        val OPERATION_DOCUMENT: String
            get() = "query PersonQuery(\$userId: ID!, \$eventId: ID) { person(userId: \$userId, eventId: \$eventId) { " +
                "${PersonFields.SELECTION} biography customFields { ${CustomFieldFields.SELECTION} } } }"
    }
}

/** A custom field of a profile: its kind and settings, and its value (tags: [values]; media: the file's url and name). */
data class CustomFieldFields(
    val id: String,
    val name: String,
    val kind: String,
    val group: String?,
    val hint: String?,
    val enabled: Boolean,
    val characterLimit: Int,
    val options: List<String>,
    val value: String?,
    val values: List<String>,
    val fileName: String?,
) {
    companion object {
        const val SELECTION = "id name kind group hint enabled characterLimit options value values fileName"

        /**
         * Absent values get defaults: enabled is false unless it is JSON true, characterLimit is 0
         * when null, and options and values become empty lists when null. characterLimit goes
         * through Number, so any numeric JSON type works; for example, 200.0 becomes 200. The
         * List<String> casts are unchecked, so an element that is not a string only fails where it
         * is used.
         */
        @Suppress("UNCHECKED_CAST")
        fun read(map: Map<String, Any?>) = CustomFieldFields(
            map.string("id")!!, map.string("name")!!, map.string("kind")!!, map.string("group"), map.string("hint"),
            map["enabled"] == true, (map["characterLimit"] as Number?)?.toInt() ?: 0, (map["options"] as List<String>?).orEmpty(),
            map.string("value"), (map["values"] as List<String>?).orEmpty(), map.string("fileName"),
        )
    }
}
