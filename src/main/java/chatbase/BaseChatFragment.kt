/*
 * Base fragment for chat screens. onCreate obtains the view model from createViewModel.
 * onViewCreated observes its state for the view's lifetime, passes each state to render and toasts
 * new error messages. Subscriptions registered through addDisposable are cleared in onDestroyView.
 */
package chatbase

import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import coloring.Coloring
import com.dravono.apps.core.ui.base.BaseViewModel
import com.dravono.apps.core.ui.base.ViewModelSource
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import platform.AppStateManager

/**
 * A chat screen that renders its view model's state: the view model (made by the app's [ViewModelSource]) comes
 * from [createViewModel], each state goes to [render]; subscriptions added with [addDisposable] end with the view.
 */
abstract class BaseChatFragment<S : Any, VM : BaseViewModel<S>> : Fragment() {

    /**
     * Set in onCreate; reading it earlier throws.
     */
    protected lateinit var viewModel: VM
        private set

    /**
     * requireContext makes first access valid only while the fragment is attached.
     */
    protected val connectivity: AppStateManager by lazy { AppStateManager(requireContext()) }

    private val disposables = CompositeDisposable()
    /**
     * Holds the last error seen, so an error repeated in successive states toasts once. A state
     * without an error resets it, so the same message can toast again later.
     */
    private var shownError: String? = null

    abstract fun createViewModel(): VM

    abstract fun render(viewState: S)

    /**
     * The factory casts the application context to ViewModelSource, so an application that is not
     * one makes create throw ClassCastException.
     */
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T =
                (requireContext().applicationContext as ViewModelSource).create(modelClass)
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The view model exists before onViewCreated observes it.
        viewModel = createViewModel()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The fixed default colouring is applied on every new view; the base applyColoring does
        // nothing.
        applyColoring(Coloring(0xFF3F51B5.toInt()))
        // Observing with viewLifecycleOwner detaches the observer when the view is destroyed,
        // while the fragment itself may live on.
        viewModel.viewState.observe(viewLifecycleOwner) { state ->
            render(state)
            val error = (state as? ChatViewState)?.errorMessage
            if (error != null && error != shownError) Toast.makeText(requireContext(), error, Toast.LENGTH_LONG).show()
            shownError = error
        }
    }

    open fun applyColoring(coloring: Coloring) = Unit

    protected fun addDisposable(disposable: Disposable) {
        disposables.add(disposable)
    }

    override fun onDestroyView() {
        // clear disposes the subscriptions but keeps the container usable for the next view;
        // dispose would reject later additions.
        disposables.clear()
        super.onDestroyView()
    }
}
