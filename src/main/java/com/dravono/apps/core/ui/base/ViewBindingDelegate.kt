package com.dravono.apps.core.ui.base

import androidx.fragment.app.Fragment
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * A fragment's view binding, kept while its view lives: when the view is destroyed, [onDestroy] gets the binding
 * and the property is cleared (reading it then throws).
 */
fun <T : Any> viewBinding(onDestroy: (T) -> Unit = {}): ReadWriteProperty<Fragment, T> = object : ReadWriteProperty<Fragment, T> {
    private var value: T? = null
    private var observing = false

    override fun getValue(thisRef: Fragment, property: KProperty<*>): T =
        value ?: throw IllegalStateException("${property.name} is read outside the view's lifetime")

    override fun setValue(thisRef: Fragment, property: KProperty<*>, value: T) {
        this.value = value
        if (!observing) {
            observing = true
            thisRef.viewLifecycleOwnerLiveData.observeForever { owner ->
                val current = this.value
                if (owner == null && current != null) {
                    onDestroy(current)
                    this.value = null
                }
            }
        }
    }
}
