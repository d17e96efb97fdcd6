package com.dravono.apps

import android.view.ViewGroup
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LauncherActivityTest {
    @Test
    fun launcherStartsWithTheApplication() {
        val activity = Robolectric.buildActivity(LauncherActivity::class.java).setup().get()
        assert(activity.application is EventApplication)
        assertNotNull(activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0))
    }
}
