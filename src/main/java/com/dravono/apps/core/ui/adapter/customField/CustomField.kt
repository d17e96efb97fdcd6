package com.dravono.apps.core.ui.adapter.customField

import media.MediaValue

/**
 * A custom field of a person's profile.
 */
interface CustomField {
    val id: String
    val title: String
    /** The group the profile shows the field under; none for an ungrouped field. */
    val group: String?
}

/** A text limited to [characterLimit] characters (none: 0 or less). */
data class TextCustomField(
    override val id: String,
    override val title: String,
    override val group: String?,
    val value: String?,
    val hint: String?,
    val enabled: Boolean,
    val characterLimit: Int,
) : CustomField

data class UrlCustomField(
    override val id: String,
    override val title: String,
    override val group: String?,
    val value: String?,
    val hint: String?,
    val enabled: Boolean,
) : CustomField

/** An uploaded image or file; none yet: null. */
data class MediaCustomField(
    override val id: String,
    override val title: String,
    override val group: String?,
    val value: MediaValue?,
    val enabled: Boolean,
) : CustomField

/** A rating out of five, shown on a profile; none given: null. */
data class RatingCustomField(
    override val id: String,
    override val title: String,
    override val group: String?,
    val rating: Float?,
) : CustomField
