package com.dravono.apps.core.ui.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import androidx.fragment.app.Fragment
import com.dravono.apps.core.ui.base.LinkHandler
import com.dravono.apps.core.ui.web.web.WebViewConfig
import coreui.CoreUINavigator
import linking.LinkValidator

/**
 * This class handles the navigation from links. Unlike [CoreUINavigator] this class
 * takes into account whether:
 *  - the link should be handled by the [LinkHandler] of the current navigation context
 *  - the link can be handled as a universal link if so.
 *
 * @param coreUINavigator the [CoreUINavigator] used to create the [Intent]
 * @property linkValidator the [LinkValidator] used to validate the links
 */
public class LinkRouter(
  private val coreUINavigator: CoreUINavigator,
  private val linkValidator: LinkValidator
) {

  //--------------------------------------------------------------------------------------------
  // INTENT CREATION

  /**
   * Check whether the link should be handled by the [LinkHandler] of the current context.
   * @param potentialHandler the context from which the user wants to create a link intent
   * @return whether the link should be handled by the [LinkHandler] of the current context
   */
  private fun isHandledByHandler(potentialHandler: Any, url: String): Boolean =
    linkValidator.isUniversalLink(url) && potentialHandler is LinkHandler && potentialHandler.handleLink(
      url)

  /**
   * Create an [Intent] for the specified [url] . The method check whether the link should be
   * handled as a universal link
   *
   * @param context the current context to choose the correct host context for the [Intent]
   * @param url the url to open
   * @param params the [LocationProperties] to provide to the resulting [Intent]
   * @param handleAsUniversalLinkIfPossible to avoid the resolution of the link by a universal
   *                      activity even if possible
   * @param intentDecorator provide the capability for the user to add flags to the intent for
   * example
   */
  private fun createLinkIntent(
    context: Context,
    url: String,
    params: LocationProperties,
    handleAsUniversalLinkIfPossible: Boolean,
    intentDecorator: (Intent) -> Unit,
  ): Intent {
    // A universal link intent is built only when the flag is set and the validator accepts the
    // url. Everything else becomes a web intent built from params.
    val intent = when {
      handleAsUniversalLinkIfPossible && linkValidator.isUniversalLink(url) ->
        coreUINavigator.createUniversalLinkIntent(context, url)
      else -> coreUINavigator.createWebIntent(context,
                          url,
                          params.title,
                          params.isExternal,
                          params.webMode,
                          params.showShareButton,
                          params.subtitle)
    }
    // The decorator sees the final intent of either kind before it is returned.
    intentDecorator(intent)
    return intent
  }

  //--------------------------------------------------------------------------------------------
  // EXTERNAL LINK NAVIGATION

  /**
   * Resolve the [url] in the context of the specified [activity], unless the activity handles
   * the link itself.
   *
   * @param activity the activity which should be the source of the [Intent] navigation
   */
  public fun openLinkInActivity(
    activity: Activity,
    url: String,
    params: LocationProperties,
    intentDecorator: (Intent) -> Unit = { }
  ) {
    // Only universal links are offered to a LinkHandler, and only an activity that is one. If
    // handleLink returns false, navigation goes ahead.
    if (!isHandledByHandler(activity, url)) {
      // true lets universal links resolve to the universal link intent.
      startLinkActivity(activity, url, params, true, intentDecorator)
    }
  }

  /**
   * Handle a link in the context of the given context, using the [Activity] found for it.
   *
   * @param context the context to be use to recover the parent [Activity]
   * @param url the url to open
   * @param params the [LocationProperties] for the intent.
   * @param intentDecorator provide the capability for the user to add flags to the intent for
   * example
   *
   * @return whether the link has been handled
   */
  public fun handleLinkInContext(
    context: Context,
    url: String,
    params: LocationProperties = LocationProperties(),
    intentDecorator: (Intent) -> Unit = { }
  ): Boolean {
    // The context itself is checked as a handler before its activity is.
    val activity = context.findActivity()
    return when {
      isHandledByHandler(context, url) -> true
      else -> {
        // openLinkInActivity returns Unit, so this is true whenever an activity was found. That
        // includes the case where the activity's own handler consumed the link. It is false only
        // when no activity exists.
        activity?.let { openLinkInActivity(it, url, params, intentDecorator) } != null


      }
    }
  }

  /**
   * Handle a link in the context of the host context of the specified view.
   *
   * @return whether the link has been handled
   */
  public fun handleLinkInView(view: View, url: String): Boolean {
    val activity = view.context.findActivity()
    return when {
      isHandledByHandler(view, url) -> true
      else -> {
        // Links from a view always use the embedded web config and no intent decorator.
        activity?.let { openLinkInActivity(it, url, LocationProperties(WebViewConfig.Embedded)) } != null
      }
    }
  }


  /**
   * Handle a link in the context of the host context of the specified fragment
   *
   * @param fragment the fragment to be use to recover the parent [Activity]
   * @param url the url to open
   * @param params the [LocationProperties] for the intent.
   * @param intentDecorator provide the capability for the user to add flags to the intent for
   * example
   *
   * @return whether the link has been handled
   */
  public fun handleLinkInFragment(
    fragment: Fragment,
    url: String,
    params: LocationProperties = LocationProperties(),
    intentDecorator: (Intent) -> Unit = { }
  ): Boolean {
    // activity is null when the fragment is not attached, and then false is returned.
    val activity = fragment.activity
    return when {
      isHandledByHandler(fragment, url) -> true
      else -> {
        activity?.let { openLinkInActivity(it, url, params, intentDecorator) } != null
      }
    }
  }

  /**
   * Start a link in the context of a given activity.
   *
   * The hierarchy activity => [ContextWrapper] => [Context] is not checked like in
   * [handleLinkInContext]
   *
   * @param activity the activity in whose context the [Intent] should be started
   * @param url the url to open
   * @param params the [LocationProperties] for the intent.
   * @param handleAsUniversalLinkIfPossible to avoid the resolution of the link by a universal
   *                      activity even if possible
   * @param intentDecorator provide the capability for the user to add flags to the intent for
   * example
   */
  public fun startLinkActivity(
    activity: Activity,
    url: String,
    params: LocationProperties,
    handleAsUniversalLinkIfPossible: Boolean,
    intentDecorator: (Intent) -> Unit = { },
  ) {
    activity.startActivity(createLinkIntent(activity,
                                            url,
                                            params,
                                            handleAsUniversalLinkIfPossible,
                                            intentDecorator))
  }
}
