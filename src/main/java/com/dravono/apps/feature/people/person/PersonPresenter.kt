/*
 * Turns one person's details into the text lines of their page: a title, a subtitle joined from up
 * to three optional parts, the custom fields that have a readable value, and a list of meetings.
 * The methods do not depend on each other and keep no state. Each reads only its argument and the
 * string resources.
 */
package com.dravono.apps.feature.people.person

import com.dravono.apps.android.coreapi.MeetingsQuery
import com.dravono.apps.core.common.StringResourceProvider
import com.dravono.apps.core.ui.adapter.customField.CustomField
import com.dravono.apps.core.ui.adapter.customField.MediaCustomField
import com.dravono.apps.core.ui.adapter.customField.RatingCustomField
import com.dravono.apps.core.ui.adapter.customField.TextCustomField
import com.dravono.apps.core.ui.adapter.customField.UrlCustomField
import com.dravono.apps.feature.people.R
import items.NumberItem
import items.SpinnerItem
import items.TagsItem
import items.TextItem
import media.MediaValue
import people.PersonDetailsWithPeopleViewFeaturedCard

/** Puts a person's details and meetings into the words their page shows. */
class PersonPresenter(private val strings: StringResourceProvider) {

    fun title(details: PersonDetailsWithPeopleViewFeaturedCard) = details.simpleEventPerson.data.fullName()

    /** Position and company, then the connection with the user and whether the person is online. */
    fun subtitle(details: PersonDetailsWithPeopleViewFeaturedCard): String {
        val person = details.simpleEventPerson
        // Null parts are dropped before joining, so no stray separator appears. With an empty
        // first part, a connection status and the person offline, the result is just the status
        // text. With all three missing it is an empty string.
        return listOfNotNull(
            person.data.status().takeIf { it.isNotEmpty() },
            person.status?.desc?.let(strings::getString),
            strings.getString(R.string.online).takeIf { person.isOnline },
        ).joinToString(" · ")
    }

    /** Each custom field that has a value, with its value as text. */
    fun fields(details: PersonDetailsWithPeopleViewFeaturedCard): List<Pair<CustomField, String>> =
        details.peopleViewFeaturedCard.customFields.mapNotNull { field -> field.text()?.let { field to it } }

    /**
     * An empty list gives one placeholder line. Otherwise there is one line per meeting, and the
     * start time's 'T' becomes a space so the date and time read apart. A missing title or place
     * is dropped, so a meeting with no place reads "start · title".
     */
    fun meetings(meetings: List<MeetingsQuery.Meeting>): String =
        if (meetings.isEmpty()) strings.getString(R.string.no_meetings)
        else meetings.joinToString("\n") { listOfNotNull(it.startsAt.replace('T', ' '), it.title, it.place).joinToString(" · ") }

    /**
     * A spinner index out of range, such as -1 for nothing selected, gives null rather than
     * throwing. Tags are joined with ", ". A rating gets one decimal in the default locale, so 4
     * becomes "4.0 / 5". Unknown types give null, and a blank result also becomes null, so
     * fields() leaves that field out.
     */
    private fun CustomField.text(): String? = when (this) {
        is NumberItem -> value?.toString()
        is SpinnerItem -> options.getOrNull(selectedOption)?.label
        is TagsItem -> tags.takeIf { it.isNotEmpty() }?.joinToString()
        is TextItem -> value
        is TextCustomField -> value
        is UrlCustomField -> value
        is MediaCustomField -> when (val media = value) {
            is MediaValue.FileValue -> media.fileName
            is MediaValue.ImageValue -> media.url
            null -> null
        }
        is RatingCustomField -> rating?.let { "%.1f / 5".format(it) }
        else -> null
    }?.takeIf { it.isNotBlank() }
}
