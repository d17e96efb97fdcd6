/*
 * Wires a paged list screen to its view model. onCreate builds the view model through the
 * application's ViewModelSource, and onViewCreated routes every view state into render for as long
 * as the view lives.
 */
package listing

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.dravono.apps.core.ui.base.ViewModelSource

/** A fragment showing a paged list: its view model [VM] comes from the app, and each state it sets is [render]ed. */
abstract class BaseListFragment<T : Any, S : ListViewState<T>, VM : BaseListViewModel<T, S>> : Fragment() {

    /**
     * Used as the ViewModelProvider key, so the same class yields the same instance across
     * configuration changes.
     */
    protected abstract val viewModelClass: Class<VM>

    /**
     * Assigned in onCreate; reading it earlier throws UninitializedPropertyAccessException.
     */
    protected lateinit var viewModel: VM
        private set

    protected abstract fun render(state: S)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The application context must implement ViewModelSource, or this cast throws
        // ClassCastException.
        val source = requireContext().applicationContext as ViewModelSource
        viewModel = ViewModelProvider(this, object : ViewModelProvider.Factory {
            override fun <M : ViewModel> create(modelClass: Class<M>): M = source.create(modelClass)
        })[viewModelClass]
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observes with viewLifecycleOwner, not the fragment, so observation ends with the view
        // and a recreated view does not stack duplicate observers.
        viewModel.viewState.observe(viewLifecycleOwner, ::render)
    }
}
