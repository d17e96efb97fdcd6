/*
 * Copies the five address fields of an AddressSource one-to-one into an Address.
 */
package people

import domain.AddressSource

fun AddressSource.toAddress(): Address {
    return Address(
        street = street,
        city = city,
        state = state,
        zipCode = zipCode,
        country = country
    )
}
