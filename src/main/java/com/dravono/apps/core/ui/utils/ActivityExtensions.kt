/*
 * Stateless Activity extensions for permission state, the content root, picture-in-picture
 * availability, options menu refresh and status bar flags.
 */
package com.dravono.apps.core.ui.utils

import android.app.Activity
import android.app.AppOpsManager
import android.content.pm.PackageManager
import android.os.Process
import android.view.View
import android.view.ViewGroup
import androidx.core.app.AppOpsManagerCompat
import androidx.fragment.app.FragmentActivity
import com.dravono.apps.core.ui.base.OptionsMenuChecker

/**
 * Returns true whenever the system says no rationale should be shown for this permission.
 */
fun Activity.isPermissionPermanentlyDenied(permission: String): Boolean {
    return !shouldShowRequestPermissionRationale(permission)
}

fun Activity.getContentView(): ViewGroup {
    // The !! throws NullPointerException if no view with android.R.id.content is found.
    return findViewById<ViewGroup>(android.R.id.content)!!
}

private fun Activity.isPipPermissionGranted(): Boolean {
    // Only MODE_ALLOWED counts as granted; any other mode returns false.
    return AppOpsManagerCompat.checkOrNoteProxyOp(
        this,
        Process.myUid(),
        "android:picture_in_picture",
        packageName
    ) == AppOpsManager.MODE_ALLOWED
}

fun Activity.isPictureInPictureSupportedAndEnabled(): Boolean {
    // The && short-circuits, so the app op is queried only when the device has the feature.
    return hasPictureInPictureFeature() && isPipPermissionGranted()
}

private fun Activity.hasPictureInPictureFeature(): Boolean {
    return packageManager.hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE)
}

fun FragmentActivity.refreshOptionsMenu() {
    with(OptionsMenuChecker()) {
        if (shouldInvalidate(supportFragmentManager)) {
            invalidateOptionsMenu()
        }
    }
}

fun Activity.clearLightStatusBar() {
    // AND with the inverted flag clears only the light status bar bit and keeps every other
    // visibility flag.
    window.decorView.systemUiVisibility =
        window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
}
