package com.dravono.apps.core.ui.base

import com.dravono.apps.core.data.repository.SessionRepository
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Scheduler
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * What every view model of the app is built with: its schedulers and its error handler.
 */
class BaseDependencies(
    val schedulers: AppSchedulers = AppSchedulers(),
    val errorHandler: ErrorHandler,
    val sessionRepository: SessionRepository = SessionRepository(),
)

/** The threads view models run work on and deliver results to. */
open class AppSchedulers {
    open fun io(): Scheduler = Schedulers.io()
    open fun main(): Scheduler = AndroidSchedulers.mainThread()
}

/** Turns a failure into the message a screen shows. */
class ErrorHandler(private val genericMessage: String) {
    fun getErrorMessage(throwable: Throwable): String = throwable.message?.takeIf { it.isNotBlank() } ?: genericMessage

    /** The message for a user, who is not shown the failure's technical details. */
    fun getUserFriendlyErrorMessage(throwable: Throwable): String = genericMessage
}
