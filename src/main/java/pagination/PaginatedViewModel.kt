package pagination

import com.dravono.apps.core.ui.base.BaseDependencies
import com.dravono.apps.core.ui.base.BaseViewModel
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.kotlin.subscribeBy
import state.ListState

/**
 * A view model of a list loaded page by page: [startLoading] loads the first page, [loadMore] the next, [refresh]
 * starts again. Pages are asked for by [nextCursor], the count of items loaded so far (null for the first page); a
 * page with no items ends the list. Each page is merged into the list with [mergeItems].
 */
abstract class PaginatedViewModel<T : Any, S : ListState<T>>(baseDependencies: BaseDependencies) :
    BaseViewModel<S>(baseDependencies) {

    protected val state: S get() = currentState

    protected var nextCursor: String? = null
        private set

    private var loadedCount = 0
    private var hasMore = true
    private var isLoadingPage = false
    private var loadGeneration = 0

    protected abstract fun fetchPage(): Observable<List<T>>

    protected open fun onFirstPageLoaded(items: List<T>) {
        setState(withItems(items))
    }

    protected open fun onLoadError(throwable: Throwable) = Unit

    protected open fun onRefreshStarted() = Unit

    protected open fun onLoadMoreStarted() = Unit

    /** A read-only list loads no further pages. */
    protected open fun isReadOnlyMode(): Boolean = false

    protected open fun isEmptyState(state: S, throwable: Throwable?): Boolean = throwable == null && state.items.isEmpty()

    protected open fun mergeItems(current: List<T>, new: List<T>): List<T> = current + new

    fun startLoading() {
        loadGeneration++
        nextCursor = null
        loadedCount = 0
        hasMore = true
        loadPage()
    }

    fun refresh() {
        onRefreshStarted()
        startLoading()
    }

    /** Loads the next page unless one is loading, the last was empty or the list is read-only. */
    fun loadMore(): Boolean {
        if (isLoadingPage || !hasMore || nextCursor == null || isReadOnlyMode()) return false
        onLoadMoreStarted()
        loadPage()
        return true
    }

    private fun loadPage() {
        val isFirst = nextCursor == null
        val generation = loadGeneration
        isLoadingPage = true
        addDisposable(
            fetchPage()
                .subscribeOn(schedulers.io())
                .observeOn(schedulers.main())
                .subscribeBy(
                    onNext = { page ->
                        if (generation != loadGeneration) return@subscribeBy
                        isLoadingPage = false
                        loadedCount += page.size
                        hasMore = page.isNotEmpty()
                        nextCursor = loadedCount.toString()
                        if (isFirst) {
                            onFirstPageLoaded(mergeItems(emptyList(), page))
                        } else {
                            setState(withItems(mergeItems(state.items, page)))
                        }
                    },
                    onError = {
                        if (generation != loadGeneration) return@subscribeBy
                        isLoadingPage = false
                        onLoadError(it)
                    },
                )
        )
    }

    @Suppress("UNCHECKED_CAST")
    private fun withItems(items: List<T>): S = state.withItems(items) as S
}
