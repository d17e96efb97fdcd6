/*
 * Holds a serializable postal address whose fields may all be null. It can render itself as one
 * comma-separated line, and it can turn into null when anyNotNullOrBlank finds no usable field.
 */
package people

import com.dravono.apps.core.common.anyNotNullOrBlank
import com.dravono.apps.core.common.nullIfBlank
import java.io.Serializable

data class Address(
    val street: String?,
    val city: String?,
    val state: String?,
    val zipCode: String?,
    val country: String?,
) : Serializable {

    private val isEmpty: Boolean = !anyNotNullOrBlank(street, city, state, zipCode, country)

    fun formatted(): String {
        val cityPart = listOfNotNull(zipCode, city).joinToString(" ").nullIfBlank()
        val secondPart = listOfNotNull(state, country).joinToString().nullIfBlank()

        // With street "Main St", zip "10115", city "Berlin", no state and country "DE", this gives
        // "Main St, 10115 Berlin, DE".
        return listOfNotNull(street, cityPart, secondPart).joinToString()
    }

    fun orNullIfEmpty(): Address? =
        takeIf { !isEmpty }
}
