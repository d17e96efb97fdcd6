package com.dravono.apps.core.ui.base

import androidx.appcompat.app.AppCompatActivity

/** An Activity of the app whose screen renders a state [S] of a view model [VM]. */
abstract class BaseActivity<S : ViewState, VM : BaseViewModel<S>> : AppCompatActivity()
