package com.dravono.apps.core.ui.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.annotation.ColorInt
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel

/**
 * A screen whose content is another fragment: [createRequest] makes it, and it fills this screen's
 * container. The host Activity's title is [titleRes].
 */
abstract class ListHostFragment<S : ViewState, VM : ViewModel> : Fragment() {

    protected lateinit var viewModel: VM
        private set

    abstract fun createViewModel(): VM

    abstract fun render(state: S)

    abstract fun createRequest(): Fragment

    @StringRes
    open fun titleRes(): Int? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = createViewModel()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FrameLayout(inflater.context).apply { id = CONTAINER_ID }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        titleRes()?.let { activity?.setTitle(it) }
        if (savedInstanceState == null) {
            childFragmentManager.beginTransaction().replace(CONTAINER_ID, createRequest()).commitNow()
        }
    }

    /** The screen's accent colour tints the status bar of its Activity. */
    protected fun applyColor(@ColorInt color: Int) {
        activity?.window?.statusBarColor = color
    }

    private companion object {
        val CONTAINER_ID = View.generateViewId()
    }
}
