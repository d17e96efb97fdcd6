package download

import android.content.Context
import android.net.Uri
import android.os.Environment

/** Downloads files through the system's download manager, into the Downloads folder under a group's name. */
class DownloadManager(private val context: Context) {
    fun enqueue(downloadUrl: String, fileName: String, group: String): Long {
        val request = android.app.DownloadManager.Request(Uri.parse(downloadUrl))
            .setTitle(fileName)
            .setNotificationVisibility(android.app.DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "$group/$fileName")
        return context.getSystemService(android.app.DownloadManager::class.java)!!.enqueue(request)
    }
}
