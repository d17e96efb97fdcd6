package livedata

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

/** Who gets a value of a [SingleLiveEvent]: the first observer that sees it. */
enum class DeliveryMode { PreferFirstObserver }

/**
 * A live value delivered once ([deliveryMode]): an observer that comes later does not get a value already handled.
 */
class SingleLiveEvent<T>(val deliveryMode: DeliveryMode = DeliveryMode.PreferFirstObserver) : MutableLiveData<T>() {
    private var pending = false

    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        super.observe(owner) { value ->
            if (pending) {
                pending = false
                observer.onChanged(value)
            }
        }
    }

    override fun setValue(value: T?) {
        pending = true
        super.setValue(value)
    }
}
