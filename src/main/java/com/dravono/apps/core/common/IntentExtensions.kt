package com.dravono.apps.core.common

import android.content.Intent

/** The string extra [name]; throws when the intent lacks it. */
fun Intent.requireStringExtra(name: String): String =
    requireNotNull(getStringExtra(name)) { "missing extra $name" }
