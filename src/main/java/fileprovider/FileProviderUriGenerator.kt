package fileprovider

import android.content.Context
import android.net.Uri
import androidx.core.content.FileProvider
import java.io.File

/** A new file in the app's cache that another app (the camera) may write, as its content uri. */
class FileProviderUriGenerator {
    fun generate(context: Context, suffix: String): Uri {
        val dir = File(context.cacheDir, "shared").apply { mkdirs() }
        val file = File.createTempFile("photo", suffix, dir)
        return FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file)
    }
}
