package com.dravono.apps.feature.chat

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dravono.apps.LauncherActivity
import com.dravono.apps.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import stubs.server.TestBackend

@RunWith(RobolectricTestRunner::class)
class ChannelTest {

    @Test
    fun launcherOpensTheChatWithItsDaysAndSendsAText() {
        TestBackend.start()
        val activity = Robolectric.buildActivity(LauncherActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.chatButton)!!.performClick()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)!!
        TestBackend.awaitUntil { texts(list).contains("Here is the roadmap we talked about.") }
        val shown = texts(list)
        assertTrue(shown.indexOf("Slides from today are up.") < shown.indexOf("Today"))
        assertTrue(shown.indexOf("Yesterday") < shown.indexOf("Slides from today are up."))
        assertTrue(shown.indexOf("Today") < shown.indexOf("Thanks, reading them now."))

        activity.findViewById<TextView>(R.id.messageInput)!!.text = "See you at the booth"
        activity.findViewById<View>(R.id.sendButton)!!.performClick()
        TestBackend.awaitUntil { texts(list).last() == "See you at the booth" }
        TestBackend.awaitUntil { TestBackend.chat().channelMessages("channel-1").any { it["text"] == "See you at the booth" } }
    }

    /** The texts of the list's rows, top to bottom (all rows are laid out). */
    private fun texts(list: RecyclerView): List<String> {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 20000)
        return (0 until list.childCount).map { list.getChildAt(it) }.mapNotNull { row ->
            (row.findViewById<TextView>(R.id.dateText) ?: row.findViewById(R.id.text))?.text?.toString()
        }
    }
}
