/*
 * Fetches the signed-in user's Me query, stores that user in the session, and builds the Me
 * screen's data from the same response. The profile's kind follows the content context. The teams
 * the user belongs to become the exhibitors section. The session write happens before any mapping,
 * so other readers of the session get the fresh user even if building the screen data fails later.
 */
package com.dravono.apps.android.ui.me

import com.apollographql.apollo.ApolloClient
import com.dravono.apps.android.coreapi.MeQuery
import com.dravono.apps.core.data.model.ContentContext
import com.dravono.apps.core.data.repository.SessionRepository
import exhibitors.ExhibitorDetails
import exhibitors.ExhibitorItemData
import exhibitors.TeamExhibitor
import medetails.ExhibitorsSectionData
import medetails.MeData
import medetails.ProfileData

/** The signed-in user's details for the Me screen, in the content context chosen; the session gets the user. */
class MeScreenDetailsUseCase(private val apolloClient: ApolloClient, private val sessionRepository: SessionRepository) {

    suspend fun getDetails(contentContext: ContentContext?): MeData {
        // dataOrThrow throws when the response carries no data, so a failed call leaves the
        // session's user unchanged.
        val me = apolloClient.query(MeQuery()).execute().dataOrThrow()
        sessionRepository.user = me.user
        val user = me.user
        val profile = when (contentContext) {
            is ContentContext.Event -> ProfileData.Event(user.userId, user.userId, user.userId, user.image, user.userId, contentContext.eventId)
            is ContentContext.Community -> ProfileData.Community(user.userId, user.userId, user.userId, user.image, user.userId, contentContext.communityId)
            // With no context only the basic profile is built, and toEditProfileVisible below is
            // false in the same case.
            null -> ProfileData.Basic(user.userId, user.userId, user.image)
        }
        // Each team becomes one exhibitor item, in the order the query returned them.
        val teams = me.teams.map { ExhibitorItemData(TeamExhibitor(ExhibitorDetails(it.id, it.name, it.logoUrl))) }
        // An empty team list gives the Empty section rather than a Loaded one holding no items.
        return MeData(
            profile = profile,
            meScreenLanguage = me.language,
            exhibitorsWhereUserIsMember = if (teams.isEmpty()) ExhibitorsSectionData.Empty else ExhibitorsSectionData.Loaded(teams),
            toEditProfileVisible = contentContext != null,
            showFeatured = false,
        )
    }
}
