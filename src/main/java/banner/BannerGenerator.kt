package banner

import com.dravono.apps.core.data.model.ContentContext

/**
 * Picks the banner a list shows: each refresh of a view's first page moves on to the next of the banners
 * the backend gave. Each ad counts as viewed once.
 */
class BannerGenerator {

    private var banners: List<Ad> = emptyList()
    private var index = -1
    private val viewed = mutableSetOf<String>()

    fun setBanners(banners: List<Ad>) {
        this.banners = banners
        if (index !in banners.indices) index = 0
    }

    fun refresh(viewId: String, fromPullToRefresh: Boolean) {
        index = if (banners.isEmpty()) -1 else (index + 1) % banners.size
    }

    fun getBanner(): Ad? = banners.getOrNull(index)

    fun getEvent(contentContext: ContentContext): BannerEvent? = getBanner()?.let { BannerEvent(contentContext, it) }

    fun isViewable(adId: String): Boolean = getBanner()?.id == adId && viewed.add(adId)
}
