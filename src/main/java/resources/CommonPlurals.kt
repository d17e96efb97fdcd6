package resources

import com.dravono.apps.R

/**
 * The app's shared plurals: CommonPlurals.name is the id of the plurals resource name.
 */
typealias CommonPlurals = R.plurals
