/*
 * Hosts the exhibitor list screen. It reads its navigation arguments on attach; then, on view
 * creation, it applies the colour, sets the host toolbar label and observes a subtitle for the
 * event or community. The list itself is the child fragment returned by createRequest, built from
 * the same list context and view id, and render ignores state.
 */
package com.dravono.apps.feature.exhibitors.list

import android.content.Context
import android.os.Bundle
import android.view.View

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

import com.dravono.apps.core.ui.base.ListHost
import com.dravono.apps.core.ui.base.ListState
import com.dravono.apps.core.ui.base.ListViewModel
import com.dravono.apps.core.ui.base.screencontext.ScreenContext
import com.dravono.apps.core.ui.base.screencontext.ScreenContextHelper
import com.dravono.apps.core.ui.base.ListHostFragment
import com.dravono.apps.feature.exhibitors.R

class ExhibitorsFragment : ListHostFragment<ListState, ListViewModel>() {

    private val screenTitleRes = R.string.exhibitors_title

    /**
     * Set in onAttach, which runs before onViewCreated and createRequest read it.
     */
    private lateinit var args: ExhibitorsFragmentArgs

    override fun createViewModel(): ListViewModel = ViewModelProvider(this).get(ListViewModel::class.java)

    override fun render(state: ListState) {
        // no-op
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Missing arguments fail fast with an IllegalStateException instead of a later lateinit
        // error.
        args = arguments?.let { ExhibitorsFragmentArgs.fromBundle(it) } ?: error("Args not passed to ExhibitorsFragment!")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        applyColor(args.color)
        (activity as? ListHost)?.setToolbarLabel(args.label)
        observeContextSubtitle()
    }

    override fun createRequest(): Fragment = ExhibitorsListFragment.create(args.listContext, args.viewId)

    private fun observeContextSubtitle() {
        // Each subtitle the helper emits is pushed to the host activity. It is dropped when the
        // activity is not a ListHost.
        ScreenContextHelper.observe(this, args.listContext.toScreenContext()) {
            contextSubtitle -> bindContextSubtitle(contextSubtitle)
        }
    }

    private fun bindContextSubtitle(contextSubtitle: CharSequence) {
        (activity as? ListHost)?.setContextSubtitle(contextSubtitle)
    }

    private fun ExhibitorListContext.toScreenContext(): ScreenContext =
            when (this) {
                is ExhibitorListContext.Event -> ScreenContext.Event(eventId)
                is ExhibitorListContext.Community -> ScreenContext.Community(communityId)
            }

    override fun titleRes(): Int? = screenTitleRes
}
