/*
 * Builds the Me screen's item list in a fixed order. It starts with the logged-out item or the
 * profile item, then the chosen exhibitor, the featured item when asked, settings and every legal
 * document, and ends with logout for a signed-in user.
 */
package com.dravono.apps.android.ui.me

import com.dravono.apps.android.compose.components.ComponentsState
import com.dravono.apps.android.compose.components.ExhibitorWebView
import com.dravono.apps.android.compose.components.MeScreenItem
import com.dravono.apps.core.data.repository.SessionRepository
import person.Profile

/** The Me screen's blocks, top to bottom, for the user signed in (named as the session holds them). */
class ComponentListGenerator(private val sessionRepository: SessionRepository) {

    fun generate(
        profile: Profile?,
        isUserLoggedIn: Boolean,
        buttonsState: () -> ComponentsState,
        showFeatured: Boolean,
        exhibitorSection: ExhibitorSection?,
    ): List<MeScreenItem> = buildList {
        val user = sessionRepository.user
        if (!isUserLoggedIn) {
            add(MeScreenItem.LoggedOutItem)
        } else if (profile != null && user != null) {
            // The subtitle joins position and company with ", ": "CTO" with a null company gives
            // "CTO", and both null gives null.
            add(MeScreenItem.ProfileItem("${user.firstName} ${user.lastName}", listOfNotNull(user.position, user.company).joinToString(", ").ifEmpty { null }, profile.imageUrl, buttonsState()))
        }
        if (exhibitorSection is ExhibitorSection.Shown) {
            add(MeScreenItem.ExhibitorsItem(exhibitorSection.exhibitor.exhibitor.details.name, ExhibitorWebView(isEnabled = true)))
        }
        if (showFeatured) add(MeScreenItem.FeaturedItem)
        add(MeScreenItem.SettingsItem)
        add(MeScreenItem.LegalItem(LegalDocumentType.entries))
        if (isUserLoggedIn) add(MeScreenItem.LogoutItem)
    }
}
