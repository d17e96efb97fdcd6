package com.dravono.apps.feature.myvisits.bookmarked

import com.dravono.apps.core.data.model.ContentContext
import com.dravono.apps.feature.myvisits.schedule.event.MyEventScheduleInfoUseCase

/** Which bookmark tabs there are, and so whether the bookmarks button shows. */
data class BookmarkedViewInfo(val exhibitors: Boolean, val products: Boolean, val videos: Boolean) {
    val bookmarksButtonVisible: Boolean get() = exhibitors || products || videos
}

class MyBookmarksButtonUseCase(private val myEventScheduleInfoUseCase: MyEventScheduleInfoUseCase) {

    /** An event's bookmark tabs; a community keeps none. */
    suspend fun getMyBookmarksButtonVisibilityData(contentContext: ContentContext): BookmarkedViewInfo? = when (contentContext) {
        is ContentContext.Event -> myEventScheduleInfoUseCase.getMyVisits(contentContext.eventId)?.bookmarks
        is ContentContext.Community -> null
    }
}
