package com.dravono.apps.feature.chat.chatroom

import android.app.Dialog
import android.os.Bundle
import android.widget.ProgressBar
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment

/** A spinner over the screen while a request runs; [show] shows or hides the one under a tag. */
class LoadingDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        Dialog(requireContext()).apply { setContentView(ProgressBar(context)) }.also { isCancelable = false }

    companion object {
        fun show(fragment: Fragment, tag: String, show: Boolean) {
            val manager = fragment.childFragmentManager
            if (manager.isStateSaved) return
            val shown = manager.findFragmentByTag(tag) as? LoadingDialog
            if (show && shown == null) LoadingDialog().show(manager, tag)
            if (!show && shown != null) shown.dismissAllowingStateLoss()
        }
    }
}
