package com.dravono.apps.core.ui.adapter.customField

/**
 * A custom field of a person's profile.
 */
sealed interface CustomField
