package com.dravono.apps.feature.people.edit

import com.dravono.apps.core.ui.adapter.customField.CustomField

/** The signed-in user's profile as the edit-profile pages change it. */
data class EditableProfile(val biography: String?, val customFieldSection: CustomFieldSection?)

/** The profile's custom fields by their group (null: ungrouped), and whom they are shown to. */
data class CustomFieldSection(val fieldsByGroup: Map<String?, List<CustomField>>, val explanation: CustomFieldExplanation?)

sealed class CustomFieldExplanation {
    /** The fields are shown to the people of [name]. */
    data class Named(val name: String) : CustomFieldExplanation()

    data object Hidden : CustomFieldExplanation()
}
