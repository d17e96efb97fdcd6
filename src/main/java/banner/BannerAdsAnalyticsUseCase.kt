/*
 * Sends analytics events for banner ads: a view and a click share one event type that differs only
 * by name. Its properties carry the ad id and the event or community the ad appeared in.
 */
package banner

import analytics.Analytics
import analytics.AnalyticsEvent
import com.dravono.apps.core.data.model.ContentContext

/** Tracks banner ads seen and tapped. */
class BannerAdsAnalyticsUseCase(private val analytics: Analytics) {

    fun click(contentContext: ContentContext, adId: String) = analytics.track(BannerAdEvent("banner_ad_click", contentContext, adId))

    fun view(contentContext: ContentContext, adId: String) = analytics.track(BannerAdEvent("banner_ad_view", contentContext, adId))

    private data class BannerAdEvent(override val name: String, val contentContext: ContentContext, val adId: String) :
        AnalyticsEvent {
        // The properties are built on each read. An Event context gives eventId and adId; a
        // Community context gives communityId and adId.
        override val properties: Map<String, String>
            get() = when (contentContext) {
                is ContentContext.Event -> mapOf("eventId" to contentContext.eventId, "adId" to adId)
                is ContentContext.Community -> mapOf("communityId" to contentContext.communityId, "adId" to adId)
            }
    }
}
