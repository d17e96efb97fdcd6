/*
 * Pairs each connection state shown for a person with an icon and an optional string resource;
 * states that show no label carry a null description.
 */
package people

import androidx.annotation.StringRes
import resources.CommonIcons
import resources.CommonStrings

enum class ConnectionStatus(val icon: Int, @StringRes val desc: Int?) {
    NOT_CONNECTED(CommonIcons.notConnected, null),
    PENDING(CommonIcons.pending, CommonStrings.sent),
    INVITED(CommonIcons.invited, CommonStrings.received),
    CONNECTED(CommonIcons.connected, CommonStrings.connected),
    SELF(CommonIcons.self, null),
    RECORD(CommonIcons.record, null)
}
