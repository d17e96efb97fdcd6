package com.dravono.apps.core.ui.base

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.dravono.apps.core.data.repository.SessionRepository
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import timber.log.Timber

/**
 * A view model holding one state [S]: [setState] publishes it, [initialize] runs once before use, and the
 * subscriptions added with [addDisposable] end with the view model.
 */
abstract class BaseViewModel<S : Any>(baseDependencies: BaseDependencies) : ViewModel() {

    protected val schedulers: AppSchedulers = baseDependencies.schedulers
    protected val errorHandler: ErrorHandler = baseDependencies.errorHandler
    protected val sessionRepository: SessionRepository = baseDependencies.sessionRepository
    private val disposables = CompositeDisposable()
    private val mutableViewState = MutableLiveData<S>()

    val viewState: LiveData<S> = mutableViewState

    var isInitialized = false
        private set

    /** The state before the first [setState]; a view model that sets its state in [onInitialized] needs none. */
    protected open fun createInitialState(): S = throw IllegalStateException("no state before initialize()")

    val currentState: S
        get() = mutableViewState.value ?: createInitialState()

    open fun initialize() {
        isInitialized = true
        onInitialized()
    }

    /** Runs once, from [initialize]. */
    protected open fun onInitialized() = Unit

    protected fun isUserLoggedIn(): Boolean = sessionRepository.isUserLoggedIn()

    protected fun setState(state: S) {
        mutableViewState.value = state
    }

    protected fun showError(state: S, throwable: Throwable) {
        Timber.e(throwable)
        setState(state)
    }

    protected fun addDisposable(disposable: Disposable) {
        disposables.add(disposable)
    }

    protected fun clearSubscriptions() = disposables.clear()

    override fun onCleared() {
        disposables.dispose()
        super.onCleared()
    }
}
