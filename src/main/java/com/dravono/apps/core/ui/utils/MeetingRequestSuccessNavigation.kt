/*
 * Enum of two values; @Keep stops code shrinking from removing or renaming them.
 */
package com.dravono.apps.core.ui.utils

import androidx.annotation.Keep

@Keep
enum class MeetingRequestSuccessNavigation {
    FINISH_ACTIVITY,
    POP_BACK_UNTIL_SELECT_PARTICIPANTS_INCLUSIVE
}
