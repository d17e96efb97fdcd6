package resources

import com.dravono.apps.R

/** The app's shared drawables: CommonDrawables.name is the id of the drawable resource name. */
typealias CommonDrawables = R.drawable
