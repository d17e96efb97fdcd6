package icons

import com.dravono.apps.R

/** Icons shown in texts. */
object Icons {
    val discussion = R.drawable.ic_discussion
}
