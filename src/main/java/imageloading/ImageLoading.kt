package imageloading

import android.graphics.BitmapFactory
import android.net.Uri
import android.widget.ImageView
import androidx.annotation.DrawableRes
import com.dravono.apps.R
import com.dravono.apps.core.common.CornerRadiiDp
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers
import java.net.URL

/**
 * Loads a picture into an image view: the placeholder first, then the picture of a local uri at once, or of a web
 * address once it is read (the view keeps the last address asked for, so a recycled view shows its own picture).
 */
object ImageLoading {
    fun load(imageView: ImageView, data: String?, @DrawableRes placeholderRes: Int, radiiDp: CornerRadiiDp? = null) {
        imageView.setImageResource(placeholderRes)
        imageView.setTag(R.id.image_url, data)
        val uri = data?.let(Uri::parse) ?: return
        when (uri.scheme) {
            "http", "https" -> Single.fromCallable { URL(data).openStream().use { BitmapFactory.decodeStream(it) } }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ bitmap -> if (imageView.getTag(R.id.image_url) == data && bitmap != null) imageView.setImageBitmap(bitmap) }, {})
            else -> runCatching { imageView.setImageURI(uri) }.onFailure { imageView.setImageResource(placeholderRes) }
        }
    }
}

fun ImageView.load(url: String?, @DrawableRes placeholderRes: Int) = ImageLoading.load(this, url, placeholderRes)

fun ImageView.loadImage(url: String?) = ImageLoading.load(this, url, R.drawable.ic_avatar)
