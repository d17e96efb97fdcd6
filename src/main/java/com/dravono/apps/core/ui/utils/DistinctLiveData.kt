package com.dravono.apps.core.ui.utils

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.MutableLiveData

/**
 * Live data which throws while no value has been set and which can ignore values equal to the
 * current one.
 *
 * @param distinct whether setting a value equal to the current one should be ignored
 */
public class DistinctLiveData<T>(
  private val distinct: Boolean = false
) : MutableLiveData<T>() {

  /**
   * If reading the current value throws because none is set yet, the new value counts as changed.
   * The first value is therefore always stored. Equality uses equals.
   */
  private fun isValueChanged(newValue: T) = try {
    getValue() != newValue
  } catch (ignored: UninitializedPropertyAccessException) {
    true
  }


  /**
   * A null current value throws the same way as an unset one.
   */
  override fun getValue(): T = super.getValue() ?: throw UninitializedPropertyAccessException(
    "Value of the ${DistinctLiveData::class.java.name} hasn't been set yet!")

  override fun postValue(value: T) {
    // When distinct is false, every value is passed on, including repeats.
    if (!distinct || isValueChanged(value)) {
      super.postValue(value)
    }
  }

  /**
   * Adds the given observer to the observers list within the lifespan of the given owner. The
   * events are dispatched on the main thread. If LiveData already has data set, it will be
   * delivered to the observer.
   *
   * The observer will only receive events if the owner is in [Lifecycle.State.STARTED]
   * or [Lifecycle.State.RESUMED] state (active).
   *
   * If the owner moves to the [Lifecycle.State.DESTROYED] state, the observer will
   * automatically be removed.
   *
   * @param owner The LifecycleOwner which controls the observer
   * @param observer The observer that will receive the events
   */
  override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
    super.observe(owner, observer)
  }

  override fun setValue(value: T) {
    if (!distinct || isValueChanged(value)) {
      super.setValue(value)
    }
  }

  public fun observeNonNull(owner: LifecycleOwner, observer: (T) -> Unit) {
    // drop the observers previously registered for this owner
    removeObservers(owner)
    observe(owner) { value ->
      value ?: throw IllegalStateException("""${this.javaClass.name} published null value!!""")
      observer(value)
    }
  }

}
