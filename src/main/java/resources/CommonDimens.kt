package resources

import com.dravono.apps.R

/** The app's shared dimensions: CommonDimens.name is the id of the dimension resource name. */
typealias CommonDimens = R.dimen
