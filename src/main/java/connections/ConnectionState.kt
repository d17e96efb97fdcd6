package connections

/**
 * The connection between the current user and another person.
 */
enum class ConnectionState {
    NOT_CONNECTED,
    CONNECTED_ONE_WAY,
    CONNECTED_TWO_WAY,
    PENDING,
    INVITED,
    SELF,
    RECORD,
}
