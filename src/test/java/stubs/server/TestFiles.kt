/*
 * A content provider at test.files: type follows the name's extension, null if unlisted; each
 * query gives one display-name row; uri() registers the file's contents.
 */
package stubs.server

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.OpenableColumns
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Test helper: files the user can pick, as a document provider gives them (`content://test.files/name`): type, name, contents. */
class TestFiles : ContentProvider() {
    override fun onCreate() = true

    override fun getType(uri: Uri): String? = TYPES[uri.lastPathSegment!!.substringAfterLast('.')]

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor =
        MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME)).apply { addRow(arrayOf(uri.lastPathSegment)) }

    override fun insert(uri: Uri, values: ContentValues?) = null
    override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0

    companion object {
        private val TYPES = mapOf("pdf" to "application/pdf", "png" to "image/png", "txt" to "text/plain")

        fun uri(name: String): Uri {
            Robolectric.setupContentProvider(TestFiles::class.java, "test.files")
            val uri = Uri.parse("content://test.files/$name")
            shadowOf(RuntimeEnvironment.getApplication().contentResolver)
                .registerInputStreamSupplier(uri) { "contents of $name".byteInputStream() }
            return uri
        }
    }
}
