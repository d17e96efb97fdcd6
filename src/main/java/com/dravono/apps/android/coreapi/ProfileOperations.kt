/*
 * Reads and saves the signed-in user's event profile, and gets addresses for uploading files.
 * MyProfileQuery and UpdateProfileMutation both alias their root field to profile and parse it
 * with ProfileFields.read, so a save returns the same profile shape as a read.
 * CreateUploadUrlMutation returns an address to upload to and the file's url after upload. That
 * url is the kind of value a media custom field holds.
 */
package com.dravono.apps.android.coreapi

import com.apollographql.apollo.api.Adapter
import com.apollographql.apollo.api.CompiledField
import com.apollographql.apollo.api.CustomScalarAdapters
import com.apollographql.apollo.api.Mutation
import com.apollographql.apollo.api.Query
import com.apollographql.apollo.api.json.JsonWriter

/** The signed-in user's profile in an event: biography, custom fields, and whom the fields are shown to. */
data class ProfileFields(val biography: String?, val explanation: String?, val customFields: List<CustomFieldFields>) {
    companion object {
        /**
         * Includes CustomFieldFields.SELECTION, so the nested selection matches what
         * CustomFieldFields.read parses.
         */
        const val SELECTION = "biography explanation customFields { ${CustomFieldFields.SELECTION} }"

        /**
         * A null or absent customFields gives an empty list; biography and explanation may be
         * null.
         */
        fun read(map: Map<String, Any?>) =
            ProfileFields(map.string("biography"), map.string("explanation"), map.objects("customFields").map(CustomFieldFields::read))
    }
}

/**
 * Loads the signed-in user's profile for one event. The profile alias matches the obj("profile")
 * lookup in adapter().
 */
data class MyProfileQuery(val eventId: String) : Query<MyProfileQuery.Data> {
    data class Data(val profile: ProfileFields) : Query.Data

    override fun document() = "query MyProfileQuery(\$eventId: ID!) { profile: myProfile(eventId: \$eventId) { ${ProfileFields.SELECTION} } }"
    override fun id() = "MyProfileQuery"
    override fun name() = "MyProfileQuery"
    override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, withDefaultValues: Boolean) {
        writer.name("eventId").value(eventId)
    }
    override fun adapter(): Adapter<Data> = MapDataAdapter { Data(ProfileFields.read(it.obj("profile"))) }
    override fun rootField(): CompiledField = rootField("Query")
}

/** Saves the biography and, when [fieldId] is given, that custom field's value (tags: [values]; media: the file's url and name). */
data class UpdateProfileMutation(
    val eventId: String,
    val biography: String?,
    val fieldId: String?,
    val value: String?,
    val values: List<String>,
    val fileName: String?,
) : Mutation<UpdateProfileMutation.Data> {
    data class Data(val profile: ProfileFields) : Mutation.Data

    /**
     * One call saves the biography and at most one custom field, since fieldId, value, values and
     * fileName each appear once.
     */
    override fun document() = "mutation UpdateProfileMutation(\$eventId: ID!, \$biography: String, \$fieldId: ID, \$value: String, " +
        "\$values: [String!]!, \$fileName: String) { profile: updateProfile(eventId: \$eventId, biography: \$biography, " +
        "fieldId: \$fieldId, value: \$value, values: \$values, fileName: \$fileName) { ${ProfileFields.SELECTION} } }"
    override fun id() = "UpdateProfileMutation"
    override fun name() = "UpdateProfileMutation"
    override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, withDefaultValues: Boolean) {
        writer.name("eventId").value(eventId)
        // Null strings are written as explicit JSON nulls, so every declared variable is present
        // in the request.
        writer.nullableValue("biography", biography)
        writer.nullableValue("fieldId", fieldId)
        writer.nullableValue("value", value)
        // values is always written as an array, [] when there are no tags, because the document
        // declares it non-null as [String!]!.
        writer.name("values").beginArray()
        values.forEach { writer.value(it) }
        writer.endArray()
        writer.nullableValue("fileName", fileName)
    }
    /**
     * The response is the whole profile after the save, parsed the same way as in MyProfileQuery.
     */
    override fun adapter(): Adapter<Data> = MapDataAdapter { Data(ProfileFields.read(it.obj("profile"))) }
    override fun rootField(): CompiledField = rootField("Mutation")
}

/** Where to upload a file of a type ([Core_CreateUploadUrlInput]'s fields), and the url it has once uploaded. */
data class CreateUploadUrlMutation(val fileName: String?, val mimeType: String) : Mutation<CreateUploadUrlMutation.Data> {
    data class Data(val uploadUrl: String, val fileUrl: String) : Mutation.Data

    /**
     * fileName and mimeType are passed inside an inline input object. The upload alias matches the
     * obj("upload") lookup in adapter().
     */
    override fun document() = "mutation CreateUploadUrlMutation(\$fileName: String, \$mimeType: String!) { " +
        "upload: createUploadUrl(input: { fileName: \$fileName, mimeType: \$mimeType }) { uploadUrl fileUrl } }"
    override fun id() = "CreateUploadUrlMutation"
    override fun name() = "CreateUploadUrlMutation"
    override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, withDefaultValues: Boolean) {
        writer.nullableValue("fileName", fileName)
        writer.name("mimeType").value(mimeType)
    }
    /**
     * Both urls are required; if either is null, the parse throws and the call fails.
     */
    override fun adapter(): Adapter<Data> = MapDataAdapter { data ->
        data.obj("upload").let { Data(it.string("uploadUrl")!!, it.string("fileUrl")!!) }
    }
    override fun rootField(): CompiledField = rootField("Mutation")
}
