package com.dravono.apps.core.ui.adapter.vh.exhibitor

import com.dravono.apps.core.data.model.exhibitor.BookmarkState
import com.dravono.apps.core.data.repository.ExhibitorRepository
import exhibitor.Exhibitor
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/**
 * Toggles an exhibitor's bookmark on the backend, emits the exhibitor as the backend now holds it and tells
 * the other screens. A failure reaches the collector, and nothing changes.
 */
class BookmarkExhibitorUseCase(
    private val exhibitorRepository: ExhibitorRepository,
    private val communicator: ExhibitorBookmarkCommunicator,
) {
    fun toggleBookmark(exhibitor: Exhibitor): Flow<Exhibitor> = flow {
        val bookmarked = !exhibitor.context.isBookmarked
        val saved = exhibitorRepository.setBookmark(exhibitor.id, exhibitor.context.eventId, bookmarked)
        emit(exhibitor.copy(context = exhibitor.context.copy(isBookmarked = saved.isBookmarked)))
        communicator.notifyBookmarkChanged(BookmarkState(exhibitor.id, exhibitor.context.eventId, saved.isBookmarked))
    }
}
