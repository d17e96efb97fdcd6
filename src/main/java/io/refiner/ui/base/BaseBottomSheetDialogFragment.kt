/*
 * Bottom sheet dialog fragments built on this class inflate the layout id they are given, use an
 * edge-to-edge theme and have the background dim cleared once started. Subclasses call
 * setBottomSheetState or setFullscreen to configure a BottomSheetBehavior. Both attach the shared
 * state callback and store that behavior so onDestroyView can detach it. The dialog registers a
 * back callback that dismisses when the fragment is cancelable, and onDestroyView removes the
 * stored one. setBottomSheetState only installs a show listener, so it takes effect only if called
 * after the dialog exists and before it is shown.
 */
package io.refiner.ui.base

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.window.OnBackInvokedDispatcher
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LiveData
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import io.refiner.R
import com.google.android.material.R as MaterialR

internal abstract class BaseBottomSheetDialogFragment(private val layoutId: Int) : BottomSheetDialogFragment() {
  private var onBackPressedCallback: OnBackPressedCallback? = null
  private var behavior: BottomSheetBehavior<*>? = null

  private val callback = object : BottomSheetBehavior.BottomSheetCallback() {
    override fun onStateChanged(bottomSheet: View, newState: Int) {
      // A collapsed sheet is dismissed instead of staying on screen
      if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
        dismiss()
      }
    }

    override fun onSlide(bottomSheet: View, slideOffset: Float) {}
  }

  /**
   * Earlier observers of this LiveData tied to the view lifecycle owner are removed first, so
   * repeated calls leave just the newest one. It needs a created view, because viewLifecycleOwner
   * throws without one.
   */
  fun <T> LiveData<T>.observe(func: (T) -> Unit) {
    removeObservers(viewLifecycleOwner)
    observe(viewLifecycleOwner) { value -> func(value) }
  }

  override fun getTheme(): Int = R.style.CustomBottomSheetDialogThemeThatSupportsEdgeToEdge

  override fun onAttach(context: Context) {
    super.onAttach(context)
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
  }

  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
    return object : BottomSheetDialog(requireContext(), theme) {
      /**
       * A new back callback is added each time this getter runs. Only the most recent one is kept
       * in onBackPressedCallback for removal in onDestroyView.
       */
      override fun getOnBackInvokedDispatcher(): OnBackInvokedDispatcher {
        val callback = object : OnBackPressedCallback(true) {
          override fun handleOnBackPressed() {
            if (this@BaseBottomSheetDialogFragment.isCancelable) dismiss()
            handleOnBackCancelled()
          }
        }
        onBackPressedCallback = callback
        onBackPressedDispatcher.addCallback(callback)
        return super.getOnBackInvokedDispatcher()
      }
    }
  }

  override fun onCreateView(
    inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?,
  ): View = inflater.inflate(layoutId, container, false)

  override fun onDestroyView() {
    // Detaching stops the behavior from calling dismiss on this fragment after its view is gone.
    behavior?.removeBottomSheetCallback(callback)

    onBackPressedCallback?.remove()
    onBackPressedCallback = null

    super.onDestroyView()
  }

  override fun onStart() {
    super.onStart()

    // The dialog window exists by onStart, so clearing the flag here leaves the content behind the
    // sheet undimmed.
    dialog?.window?.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
  }

  /**
   * The host activity is checked rather than cast blindly, so a wrong host fails with a readable
   * message.
   */
  fun requireCompatActivity(): AppCompatActivity {
    val activity = requireActivity()
    if (activity is AppCompatActivity) {
      return activity
    } else {
      throw IllegalStateException("Main activity should extend from 'AppCompatActivity'")
    }
  }

  fun setBottomSheetState(bottomSheetBehavior: Int) {
    dialog?.setOnShowListener { dialogInterface: DialogInterface? ->
      val container = view?.parent ?: return@setOnShowListener
      val bottomSheetDialog = dialogInterface as? BottomSheetDialog ?: return@setOnShowListener

      val bottomSheet: View = bottomSheetDialog.findViewById<View>(MaterialR.id.design_bottom_sheet)
        ?: return@setOnShowListener

      // The behavior is taken from the parent of the fragment's view. If the view, the dialog type
      // or the sheet view is missing, the listener returns without changes.
      val behavior = BottomSheetBehavior.from(container as View)
      behavior.setState(bottomSheetBehavior)
      // MATCH_PARENT is -1, the value the behavior treats as its automatic peek height.
      behavior.setPeekHeight(ViewGroup.LayoutParams.MATCH_PARENT)
      // The layout is requested again so the new state and peek height are applied in a fresh
      // pass.
      bottomSheet.parent.parent.requestLayout()
      behavior.addBottomSheetCallback(callback)

      this.behavior = behavior
    }
  }

  fun setFullscreen() {
    val dialog = dialog ?: return
    // The cast throws if the sheet view is absent or is not a FrameLayout.
    val bottomSheet = dialog.findViewById<View>(MaterialR.id.design_bottom_sheet) as FrameLayout
    bottomSheet.layoutParams?.height = ViewGroup.LayoutParams.MATCH_PARENT
    bottomSheet.setBackgroundResource(android.R.color.transparent)
    val behavior = BottomSheetBehavior.from(bottomSheet)

    behavior.setMaxWidth(ViewGroup.LayoutParams.MATCH_PARENT)
    behavior.setState(BottomSheetBehavior.STATE_EXPANDED)
    // A peek height of 0 means collapsing hides the sheet fully, and the shared callback then
    // dismisses it.
    behavior.setPeekHeight(0)
    // With fitToContents off, the expanded state fills the parent instead of wrapping the content.
    behavior.setFitToContents(false)
    behavior.addBottomSheetCallback(callback)

    this.behavior = behavior
  }
}
