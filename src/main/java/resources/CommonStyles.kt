package resources

import com.dravono.apps.R

/**
 * The app's shared styles: CommonStyles.name is the id of the style resource name.
 */
typealias CommonStyles = R.style
