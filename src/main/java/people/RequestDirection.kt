/*
 * Labels the three request directions with their title string resources.
 */
package people

import androidx.annotation.StringRes
import resources.CommonStrings

enum class RequestDirection(@StringRes val titleRes: Int) {
    RECEIVED(CommonStrings.received),
    SENT(CommonStrings.sent),
    CONFIRMED(CommonStrings.confirmed)
}
