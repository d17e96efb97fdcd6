/*
 * Flags for which channel menu entries are shown; none has a default, so each must be given.
 */
package com.dravono.apps.feature.chat.chatroom.channel

data class MenuOptionsState (
    val showStartVideoCall: Boolean,
    val showOpenProfile: Boolean,
    val showDeleteChannel: Boolean,
    val showOpenDiscussionDetails: Boolean,
    val showLeaveChannel: Boolean,
)
