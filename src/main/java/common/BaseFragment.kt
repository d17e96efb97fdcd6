package common

import androidx.fragment.app.Fragment
import com.dravono.apps.core.ui.base.BaseViewModel
import com.dravono.apps.core.ui.base.ViewState

/** A fragment of the app whose screen renders a state [S] of a view model [VM]. */
abstract class BaseFragment<S : ViewState, VM : BaseViewModel<S>> : Fragment()
