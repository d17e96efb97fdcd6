package chat

import android.content.Context
import android.content.Intent
import com.dravono.apps.LauncherActivity
import people.PersonEntity

/**
 * Where the chat screens lead: a person's profile, an exhibitor, another channel. Each is a screen of the
 * launcher, named by [LauncherActivity.EXTRA_SCREEN] with its id in [LauncherActivity.EXTRA_ID].
 */
class ChatNavigator {

    private fun screen(context: Context, screen: String, id: String?) =
        Intent(context, LauncherActivity::class.java).putExtra(LauncherActivity.EXTRA_SCREEN, screen).putExtra(LauncherActivity.EXTRA_ID, id)

    fun openProfile(context: Context, person: PersonEntity): Intent = screen(context, LauncherActivity.SCREEN_PERSON, person.id)

    fun openEventProfile(context: Context, personId: String): Intent = screen(context, LauncherActivity.SCREEN_PERSON, personId)

    /** An exhibitor met in a channel ("exhibitor id/channel id"); [canDeleteChannel] when the channel is only theirs and the user's. */
    fun openUserProfile(context: Context, channelIdentifiers: String, canDeleteChannel: Boolean): Intent =
        screen(context, LauncherActivity.SCREEN_EXHIBITOR, channelIdentifiers.substringBefore('/'))
            .putExtra(LauncherActivity.EXTRA_CHANNEL, channelIdentifiers.substringAfter('/'))
            .putExtra(LauncherActivity.EXTRA_CAN_DELETE, canDeleteChannel)

    fun getProfileIntent(context: Context, attendeeId: String): Intent = screen(context, LauncherActivity.SCREEN_PERSON, attendeeId)

    fun getPersonIntent(context: Context, person: PersonEntity): Intent = openProfile(context, person)

    fun getChatIntent(context: Context, chatId: String, chatTitle: String?): Intent = screen(context, LauncherActivity.SCREEN_CHAT, chatId)
}
