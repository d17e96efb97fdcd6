package items

import com.dravono.apps.core.ui.adapter.customField.CustomField

/** A whole number. */
data class NumberItem(
    override val id: String,
    override val title: String,
    override val group: String?,
    val value: Int?,
    val placeholder: String?,
    val editable: Boolean,
) : CustomField

/** One of [options]; none chosen: -1. */
data class SpinnerItem(
    override val id: String,
    override val title: String,
    override val group: String?,
    val options: List<Option>,
    val selectedOption: Int,
    val editable: Boolean,
) : CustomField {
    data class Option(val label: String)
}

/** Tags of at most [maxLength] characters each, at most [maxTags] of them (no limit: below 0). */
data class TagsItem(
    override val id: String,
    override val title: String,
    override val group: String?,
    val tags: List<String>,
    val maxLength: Int,
    val maxTags: Int,
    val placeholder: String?,
    val editable: Boolean,
) : CustomField

/** A free text of at most [maxLength] characters (no limit: 0). */
data class TextItem(
    override val id: String,
    override val title: String,
    override val group: String?,
    val value: String?,
    val maxLength: Int,
    val placeholder: String?,
    val editable: Boolean,
) : CustomField
