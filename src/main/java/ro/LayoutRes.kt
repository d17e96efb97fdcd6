package ro

import com.dravono.apps.R

/** The app's layouts: LayoutRes.name is the id of the layout resource name. */
typealias LayoutRes = R.layout
