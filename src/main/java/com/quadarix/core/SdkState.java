/*
 * Defines the SDK state codes 0 to 7 as int constants, with two static helpers: one that classes a
 * code as invalid and one that maps it to a readable name for logging.
 */
package com.quadarix.core;

abstract class SdkState {

    final static int STATE_NOT_INITIALIZED = 0;
    final static int STATE_DATA_NOT_SYNCHRONIZED = 1;
    final static int STATE_DATA_SYNCHRONIZING = 2;
    final static int STATE_DATA_SYNC_FAILED = 3;
    final static int STATE_MAP = 4;
    final static int STATE_NAVIGATION = 5;
    final static int STATE_SEARCH = 6;
    final static int STATE_RENDER_ROUTE = 7;


    /**
     * Returns false only for the four setup and sync codes 0 to 3. Every other value counts as
     * invalid, whether it is one of the map, navigation, search or route states 4 to 7 or an
     * unknown number such as 42.
     */
    static boolean isInvalidState(int state) {
        return !(state == STATE_NOT_INITIALIZED ||
                state == STATE_DATA_NOT_SYNCHRONIZED ||
                state == STATE_DATA_SYNCHRONIZING ||
                state == STATE_DATA_SYNC_FAILED
        );
    }


    static String getStateName(int classState) {

        final boolean isDeveloperMode = MPDebugLog.isDeveloperMode();
        // Starts empty, so the result stays "" whenever developer mode is off, and also for any
        // code the switch does not list. For example, getStateName(4) gives "STATE_MAP" in
        // developer mode and "" otherwise.
        String stateName = "";

        if (isDeveloperMode) {
            switch (classState) {
                case STATE_NOT_INITIALIZED:
                    stateName = "STATE_NOT_INITIALIZED";
                    break;
                case STATE_DATA_NOT_SYNCHRONIZED:
                    stateName = "STATE_DATA_NOT_SYNCHRONIZED";
                    break;
                case STATE_DATA_SYNCHRONIZING:
                    stateName = "STATE_DATA_SYNCHRONIZING";
                    break;
                case STATE_DATA_SYNC_FAILED:
                    stateName = "STATE_DATA_SYNC_FAILED";
                    break;
                case STATE_MAP:
                    stateName = "STATE_MAP";
                    break;
                case STATE_NAVIGATION:
                    stateName = "STATE_NAVIGATION";
                    break;
                case STATE_SEARCH:
                    stateName = "STATE_SEARCH";
                    break;
                case STATE_RENDER_ROUTE:
                    stateName = "STATE_RENDER_ROUTE";
                    break;
            }
        }

        return stateName;
    }
}
