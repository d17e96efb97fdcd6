package resources

import com.dravono.apps.R

/** The app's shared colours: CommonColors.name is the id of the colour resource name. */
typealias CommonColors = R.color
