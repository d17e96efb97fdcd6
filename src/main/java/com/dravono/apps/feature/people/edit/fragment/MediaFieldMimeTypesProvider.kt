package com.dravono.apps.feature.people.edit.fragment

/** The types of file a media field takes: images and PDF documents. */
class MediaFieldMimeTypesProvider {
    fun getMimeTypes(): List<String> = listOf("image/jpeg", "image/png", "application/pdf")
}
