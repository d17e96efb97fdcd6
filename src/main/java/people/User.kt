/*
 * A user by id, with profile data, connection status and online flag.
 */
package people

data class User(
    val userId: String,
    val data: PersonData,
    val status: ConnectionStatus?,
    val isOnline: Boolean,
)
