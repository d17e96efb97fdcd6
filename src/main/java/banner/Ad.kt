package banner

import com.dravono.apps.core.data.model.ContentContext

/** A banner ad: its image and the page it opens. */
data class Ad(val id: String, val imageUrl: String?, val title: String, val url: String)

/** Opening a banner ad's page from a screen's content context. */
data class BannerEvent(val contentContext: ContentContext, val ad: Ad)
