/*
 * Keeps one editable copy of the user's event profile in a relay that the edit pages observe and
 * change. Edits go into the relay at once and then to save, which runs the request off the main
 * thread and replaces the relay's value with the profile the backend returns. If a request fails,
 * save loads the profile again instead, so the relay ends up matching the backend.
 */
package com.dravono.apps.feature.people.edit

import android.content.ContentResolver
import android.net.Uri
import com.apollographql.apollo.ApolloClient
import com.dravono.apps.android.coreapi.CreateUploadUrlMutation
import com.dravono.apps.android.coreapi.MyProfileQuery
import com.dravono.apps.android.coreapi.ProfileFields
import com.dravono.apps.android.coreapi.UpdateProfileMutation
import com.dravono.apps.core.data.repository.savedValue
import com.dravono.apps.core.data.repository.toCustomField
import com.dravono.apps.core.ui.adapter.customField.CustomField
import com.dravono.apps.core.ui.adapter.customField.MediaCustomField
import com.dravono.apps.core.ui.base.AppSchedulers
import com.jakewharton.rxrelay3.BehaviorRelay
import io.reactivex.rxjava3.core.Observable
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.rx3.rxSingle
import media.MediaValue
import timber.log.Timber

/**
 * The signed-in user's profile in an event, shared by the edit-profile pages: loaded from the backend when
 * first observed, and saved there on each change; a media field's file on the device is uploaded first.
 * A change the backend refuses leaves the profile as the backend holds it.
 */
class EditProfileCommunicator(
    private val apolloClient: ApolloClient,
    private val contentResolver: ContentResolver,
    private val eventId: String,
    private val schedulers: AppSchedulers = AppSchedulers(),
) {
    /**
     * Replays the latest profile to each new observer; its values come from local edits and from
     * backend replies.
     */
    private val relay = BehaviorRelay.create<EditableProfile>()
    /**
     * True once a load has been requested; later observeProfile calls only subscribe.
     */
    private var loaded = false

    /**
     * Before anything arrives this is an empty profile with no biography and no field section.
     */
    val profile: EditableProfile get() = relay.value ?: EditableProfile(null, null)

    fun observeProfile(): Observable<EditableProfile> {
        if (!loaded) {
            loaded = true
            save { apolloClient.query(MyProfileQuery(eventId)).execute().dataOrThrow().profile }
        }
        return relay.hide()
    }

    fun updateProfile(profile: EditableProfile) {
        relay.accept(profile)
        // Sends only the biography; the field id, its values and the file name are left out.
        save { mutate(UpdateProfileMutation(eventId, profile.biography, null, null, emptyList(), null)) }
    }

    /** Saves a changed field; a field whose value the profile already holds (an editor showing it again) is left alone. */
    fun updateField(field: CustomField) {
        val current = profile.customFieldSection?.fieldsByGroup.orEmpty().values.flatten().firstOrNull { it.id == field.id }
        // Compares the (value, values, fileName) triples with an empty first value read as null,
        // so a field whose value goes from null to empty counts as unchanged and sends nothing.
        if (current != null && current.savedValue().blankToNull() == field.savedValue().blankToNull()) return
        // The relay shows the change before the backend confirms it; the reply or a reload
        // overwrites it later.
        relay.accept(profile.withField(field))
        save {
            // The upload runs first so the mutation carries the file's remote url rather than the
            // device uri.
            val (value, values, fileName) = upload(field).savedValue()
            mutate(UpdateProfileMutation(eventId, profile.biography, field.id, value, values, fileName))
        }
    }

    /** A media field's file on the device, uploaded where the backend says; the field then holds its url there. */
    private suspend fun upload(field: CustomField): CustomField {
        // Anything other than a media field with a local value passes through unchanged.
        val media = (field as? MediaCustomField)?.value?.takeIf { it.isLocal } ?: return field
        val uri = Uri.parse(media.url)
        val mimeType = contentResolver.getType(uri) ?: "application/octet-stream"
        // Only a file value sends its file name; an image value sends none.
        val target = apolloClient.mutation(CreateUploadUrlMutation((media as? MediaValue.FileValue)?.fileName, mimeType)).execute().dataOrThrow()
        val connection = URL(target.uploadUrl).openConnection() as HttpURLConnection
        connection.requestMethod = "PUT"
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", mimeType)
        connection.outputStream.use { out -> contentResolver.openInputStream(uri)!!.use { it.copyTo(out) } }
        // A refused upload throws here, and save turns that into a reload of the profile.
        check(connection.responseCode == HttpURLConnection.HTTP_OK) { "Upload refused: ${connection.responseCode}" }
        return field.copy(value = when (media) {
            is MediaValue.FileValue -> media.copy(url = target.fileUrl, isLocal = false)
            is MediaValue.ImageValue -> media.copy(url = target.fileUrl, isLocal = false)
        })
    }

    private suspend fun mutate(mutation: UpdateProfileMutation) = apolloClient.mutation(mutation).execute().dataOrThrow().profile

    private fun save(request: suspend () -> ProfileFields) {
        // On any failure, including an upload or a refused mutation, the error is logged and the
        // profile is queried again. If that query fails too, only the log remains and the relay
        // keeps its local value.
        rxSingle { request() }
            .onErrorResumeNext { error ->
                Timber.e(error)
                rxSingle { apolloClient.query(MyProfileQuery(eventId)).execute().dataOrThrow().profile }
            }
            .subscribeOn(schedulers.io())
            .observeOn(schedulers.main())
            .subscribe({ relay.accept(it.toEditableProfile()) }, Timber::e)
    }

    /**
     * Only the first value is normalized; the list of values and the file name are compared as
     * they are.
     */
    private fun Triple<String?, List<String>, String?>.blankToNull() = copy(first = first?.takeIf { it.isNotEmpty() })

    /**
     * Replaces the field with the same id in every group; a profile without a field section stays
     * without one.
     */
    private fun EditableProfile.withField(field: CustomField) = copy(
        customFieldSection = customFieldSection?.let { section ->
            section.copy(fieldsByGroup = section.fieldsByGroup.mapValues { (_, fields) -> fields.map { if (it.id == field.id) field else it } })
        },
    )

    /**
     * Groups the backend's fields by their group; a missing explanation becomes Hidden.
     */
    private fun ProfileFields.toEditableProfile() = EditableProfile(
        biography,
        CustomFieldSection(
            customFields.map { it.toCustomField() }.groupBy { it.group },
            explanation?.let(CustomFieldExplanation::Named) ?: CustomFieldExplanation.Hidden,
        ),
    )
}
