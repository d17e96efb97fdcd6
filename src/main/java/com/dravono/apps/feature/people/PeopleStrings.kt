package com.dravono.apps.feature.people

/** The people screens' strings: PeopleStrings.name is the id of the string resource name. */
typealias PeopleStrings = R.string
