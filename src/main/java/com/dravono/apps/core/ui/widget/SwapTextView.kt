package com.dravono.apps.core.ui.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.dravono.apps.core.ui.utils.LinkRouter
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

/** A text view of the app; [LinkRouterEntryPoint] reaches the app's [LinkRouter] for the links it opens. */
class SwapTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {

    @EntryPoint
    @InstallIn(SingletonComponent::class)
    interface LinkRouterEntryPoint {
        fun linkRouter(): LinkRouter
    }
}
