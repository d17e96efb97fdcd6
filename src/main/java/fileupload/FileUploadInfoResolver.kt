package fileupload

import android.content.ContentResolver
import android.net.Uri
import android.provider.OpenableColumns

/** Describes a file the user picked for upload; a file of a type not in [acceptedTypes] is not described. */
class FileUploadInfoResolver(private val contentResolver: ContentResolver, private val acceptedTypes: () -> List<String>) {

    fun resolve(uri: Uri): FileUploadInfo? {
        val type = contentResolver.getType(uri)?.takeIf { it in acceptedTypes() } ?: return null
        val name = contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
            if (it.moveToFirst()) it.getString(0) else null
        } ?: uri.lastPathSegment ?: return null
        return FileUploadInfo(name, type.startsWith("image/"))
    }

    data class FileUploadInfo(val fileName: String, val isImage: Boolean)
}
