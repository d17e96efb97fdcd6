package com.dravono.apps

import android.app.Application

/** The program's Application: the manifest names it; the app's screens are reached from [LauncherActivity]. */
class EventApplication : Application()
