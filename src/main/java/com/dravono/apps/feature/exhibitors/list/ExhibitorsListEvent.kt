/*
 * The closed set of events the exhibitors list emits: opening a carousel of exhibitors at a start
 * position, or forwarding a banner event.
 */
package com.dravono.apps.feature.exhibitors.list

import com.dravono.apps.feature.exhibitors.details.ExhibitorSimpleInfo
import banner.BannerEvent

public sealed class ExhibitorsListEvent {
  public data class OpenExhibitorCarousel(
    val exhibitors: List<ExhibitorSimpleInfo>,
    val startIndex: Int,
  ) : ExhibitorsListEvent()

  public data class AdOpenEvent(public val bannerEvent: BannerEvent) : ExhibitorsListEvent()
}
