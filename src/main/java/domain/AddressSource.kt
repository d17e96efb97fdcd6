package domain

/**
 * Anything that holds the parts of a postal address.
 */
interface AddressSource {
    val street: String?
    val city: String?
    val state: String?
    val zipCode: String?
    val country: String?
}
