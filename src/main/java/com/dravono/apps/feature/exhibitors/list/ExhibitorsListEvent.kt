package com.dravono.apps.feature.exhibitors.list

import com.dravono.apps.feature.exhibitors.details.ExhibitorDetailsItem
import so.BannerEvent

public sealed class ExhibitorsListEvent {
  /**
   * startIndex is a position within exhibitors.
   */
  public data class OpenExhibitorCarousel(
    val exhibitors: List<ExhibitorDetailsItem>,
    val startIndex: Int,
  ) : ExhibitorsListEvent()

  public data class AdOpenEvent(public val bannerEvent: BannerEvent) : ExhibitorsListEvent()
}
