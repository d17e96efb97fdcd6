package com.dravono.apps.feature.people.edit.fragment

import android.content.Context
import androidx.fragment.app.Fragment
import coloring.Coloring
import com.dravono.apps.EventApplication
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable

/**
 * A page of the edit-profile pager: injected by the app when attached, coloured by its host, and its
 * subscriptions end with its view.
 */
abstract class BaseEditFragment : Fragment() {

    private val disposables = CompositeDisposable()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        (context.applicationContext as EventApplication).appComponent.inject(this)
    }

    protected fun addDisposable(disposable: Disposable) {
        disposables.add(disposable)
    }

    /** The page in the event's colours. */
    open fun applyColoring(coloring: Coloring) = Unit

    override fun onDestroyView() {
        disposables.clear()
        super.onDestroyView()
    }
}
