package feedback

import android.content.Context

/** Counts the user's visits to the map screen (kept on the device), for the feedback asked after some visits. */
class MapFeedbackStorageManager(context: Context) {
    private val preferences = context.getSharedPreferences("map_feedback", Context.MODE_PRIVATE)

    val mapVisitCount: Int get() = preferences.getInt(KEY_VISITS, 0)

    fun recordMapVisit() {
        preferences.edit().putInt(KEY_VISITS, mapVisitCount + 1).apply()
    }

    private companion object {
        const val KEY_VISITS = "map_visits"
    }
}
