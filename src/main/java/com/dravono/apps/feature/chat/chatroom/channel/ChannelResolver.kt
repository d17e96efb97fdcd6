/*
 * Declares an empty class with no members, which MessagePositionResolver takes in its constructor.
 */
package com.dravono.apps.feature.chat.chatroom.channel

class ChannelResolver
