package media

/** The file of a media field: at [url], on the device until uploaded ([isLocal]). */
sealed class MediaValue {
    abstract val url: String
    abstract val isLocal: Boolean

    data class ImageValue(override val url: String, override val isLocal: Boolean) : MediaValue()

    data class FileValue(override val url: String, val fileName: String, override val isLocal: Boolean) : MediaValue()
}
