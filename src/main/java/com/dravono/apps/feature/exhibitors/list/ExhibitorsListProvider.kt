package com.dravono.apps.feature.exhibitors.list

import com.dravono.apps.feature.exhibitors.R
import r6.a_2
import r6.m1_2

public class ExhibitorsListProvider {
    public companion object {
        /**
         * Wraps R.id.exhibitors_action in a new a_2 on every call.
         */
        public fun createProvider(): m1_2 {
            return a_2(R.id.exhibitors_action)
        }
    }
}
