package placeholders

import com.dravono.apps.R

/** What shows for a person with no picture. */
object AvatarDrawables {
    val PLACEHOLDER = R.drawable.ic_avatar
}
