package resources

import com.dravono.apps.R

/**
 * The app's shared icons: CommonIcons.name is the id of the drawable resource name.
 */
typealias CommonIcons = R.drawable
