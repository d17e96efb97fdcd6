/*
 * Translates the connection state into the display status, and a null input gives a null result.
 */
package people

import connections.ConnectionState

object ConnectionStatusMapper {
    /**
     * This when is the return expression, so it must cover every case, and any ConnectionState
     * case added later needs a branch here before this compiles.
     */
    fun map(status: ConnectionState?): ConnectionStatus? {
        return when (status) {
            null -> null
            // A one-way connection counts as not connected
            ConnectionState.CONNECTED_ONE_WAY,
            ConnectionState.NOT_CONNECTED -> ConnectionStatus.NOT_CONNECTED
            ConnectionState.PENDING -> ConnectionStatus.PENDING
            ConnectionState.INVITED -> ConnectionStatus.INVITED
            ConnectionState.CONNECTED_TWO_WAY -> ConnectionStatus.CONNECTED
            ConnectionState.SELF -> ConnectionStatus.SELF
            ConnectionState.RECORD -> ConnectionStatus.RECORD
        }
    }
}
