package com.dravono.apps.core.ui.base.carousel

import androidx.fragment.app.Fragment
import com.dravono.apps.core.ui.base.BaseViewModel

/** A page of a carousel of items (people, exhibitors) that one opens from a list, showing one item. */
abstract class BaseCarouselFragment<S : Any, VM : BaseViewModel<S>> : Fragment()
