package resources

import com.dravono.apps.R

/**
 * The app's shared strings: CommonStrings.name is the id of the string resource name.
 */
typealias CommonStrings = R.string
