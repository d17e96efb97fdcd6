package com.dravono.apps.feature.chat.chatroom

import chatmodel.ClickableParticipant

sealed class ParticipantClickResult {
    data class ShowProfile(val userId: String) : ParticipantClickResult()
    data class ShowChat(val userId: String) : ParticipantClickResult()
    data class Error(val isLoading: Boolean, val errorMessage: String) : ParticipantClickResult()
}

/** A tapped user opens their profile; one that can't be opened (no longer in the channel) is an error. */
class ParticipantClickUseCase(private val unavailableMessage: String) {
    fun execute(participant: ClickableParticipant.User?): ParticipantClickResult =
        if (participant == null) ParticipantClickResult.Error(false, unavailableMessage)
        else ParticipantClickResult.ShowProfile(participant.id)
}

sealed class ExhibitorClickResult {
    data class ShowExhibitor(val channelIdentifiers: String, val canDeleteChannel: Boolean) : ExhibitorClickResult()
    data class Error(val isLoading: Boolean, val errorMessage: String) : ExhibitorClickResult()
}

/** A tapped exhibitor opens with the channel it was met in. */
class ExhibitorClickUseCase(private val unavailableMessage: String) {
    fun execute(exhibitor: ClickableParticipant.Exhibitor?): ExhibitorClickResult =
        if (exhibitor == null) ExhibitorClickResult.Error(false, unavailableMessage)
        else ExhibitorClickResult.ShowExhibitor("${exhibitor.id}/${exhibitor.channelId}", exhibitor.canDeleteChannel)
}
