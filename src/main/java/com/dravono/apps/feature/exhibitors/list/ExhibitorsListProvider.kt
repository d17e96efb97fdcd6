/*
 * Supplies the navigation directions for the exhibitors action, with no arguments attached.
 */
package com.dravono.apps.feature.exhibitors.list

import com.dravono.apps.feature.exhibitors.R
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

public class ExhibitorsListProvider {
    public companion object {
        /**
         * Wraps R.id.exhibitors_action in a new ActionOnlyNavDirections on every call.
         */
        public fun createProvider(): NavDirections {
            return ActionOnlyNavDirections(R.id.exhibitors_action)
        }
    }
}
