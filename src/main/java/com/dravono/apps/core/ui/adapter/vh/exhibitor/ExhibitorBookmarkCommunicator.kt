package com.dravono.apps.core.ui.adapter.vh.exhibitor

import com.dravono.apps.core.data.model.exhibitor.BookmarkState
import com.jakewharton.rxrelay3.PublishRelay
import io.reactivex.rxjava3.core.Observable

/** Tells every screen of the app when an exhibitor's bookmark changes. */
class ExhibitorBookmarkCommunicator {
    private val changes = PublishRelay.create<BookmarkState>()

    fun bookmarkChanges(): Observable<BookmarkState> = changes

    fun notifyBookmarkChanged(bookmarkState: BookmarkState) = changes.accept(bookmarkState)
}
