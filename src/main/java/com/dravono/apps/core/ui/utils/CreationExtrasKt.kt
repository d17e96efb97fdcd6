package com.dravono.apps.core.ui.utils

import android.os.Bundle
import androidx.lifecycle.o0_2

/**
 * A new empty Bundle is created on every call, so no state is shared between returned extras.
 */
fun createExtrasWithSavedState(defaultCreationExtras: a4.a_2): a4.d_2 = a4.d_2(defaultCreationExtras).apply {
    c(o0_2.c, Bundle())
}
