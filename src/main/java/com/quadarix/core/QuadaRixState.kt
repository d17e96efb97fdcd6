/*
 * Lists nine states, each with an integer code from -1 for a synchronization error up to 7 for
 * ready, and turns any state into a readable debug name.
 */
package com.quadarix.core

enum class QuadaRixState(val state: Int) {
    DATA_SYNCHRONIZATION_ERROR(-1),
    NOT_INITIALIZED(0),
    INITIALIZING(1),
    INITIALIZING_RESOLVING_GATEWAY(2),
    INITIALIZING_RESOLVING_GATEWAY_SYNCHRONIZING(3),
    NO_DATA_SYNCHRONIZED(4),
    APPUSERROLES_SYNCHRONIZING(5),
    DATA_SYNCHRONIZING(6),
    READY(7);


    companion object {
        @JvmStatic
        fun getStateNameDebug(state: QuadaRixState): String {
            val strState: String
            // The branches cover all nine constants, which lets strState be assigned exactly once;
            // a new constant without a branch here will not compile.
            when (state) {
                NOT_INITIALIZED -> strState = "STATE_NOT_INITIALIZED"
                INITIALIZING -> strState = "STATE_INITIALIZING"
                INITIALIZING_RESOLVING_GATEWAY -> strState = "STATE_INITIALIZING_RESOLVING_GATEWAY"
                INITIALIZING_RESOLVING_GATEWAY_SYNCHRONIZING -> strState = "STATE_INITIALIZING_RESOLVING_GATEWAY_SYNCHRONIZING"
                NO_DATA_SYNCHRONIZED -> strState = "STATE_NO_DATA_SYNCHRONIZED"
                APPUSERROLES_SYNCHRONIZING -> strState = "STATE_APPUSERROLES_SYNCHRONIZING"
                DATA_SYNCHRONIZING -> strState = "STATE_DATA_SYNCHRONIZING"
                READY -> strState = "STATE_READY"
                DATA_SYNCHRONIZATION_ERROR -> strState = "STATE_DATA_SYNCHRONIZATION_ERROR"
            }
            return strState
        }
    }
}
