package platform

import android.content.ContentResolver
import android.net.Uri
import android.provider.OpenableColumns

/** A picked file's name as its provider gives it. */
data class FileInfo(val name: String?, val mimeType: String?)

/** Reads what the app needs of a content or file uri: its name, size and bytes. */
class FileContentResolver(private val contentResolver: ContentResolver) {

    fun getFileInfo(uri: Uri): FileInfo {
        val name = if (uri.scheme == ContentResolver.SCHEME_CONTENT) {
            contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
                if (it.moveToFirst()) it.getString(0) else null
            }
        } else {
            uri.lastPathSegment
        }
        return FileInfo(name ?: uri.lastPathSegment, contentResolver.getType(uri))
    }

    /** The size in bytes, or null when the file can't be read. */
    fun getSize(uri: Uri): Long? = runCatching { contentResolver.openInputStream(uri)?.use { it.readBytes().size.toLong() } }.getOrNull()

    fun readBytes(uri: Uri): ByteArray = contentResolver.openInputStream(uri)!!.use { it.readBytes() }
}
