package com.dravono.apps.core.ui.utils

import resources.CommonStyles

/**
 * Applies a consistant style to toolbar to match the design system
 * @param contextSubtitle the visible subtitle of the toolbar.
 * @param toolbarTextColor the color of the title
 * @param titleStyle the appearance of the toolbar title
 * @param subtitleStyle the appearance of the toolbar subtitle. Define subtitle color by nesting
 * android:textColor inside
 */
public fun androidx.appcompat.widget.Toolbar.applyToolbarStyle(
  contextSubtitle: CharSequence,
  toolbarTextColor: Int? = null,
  titleStyle: Int = CommonStyles.toolbar_title,
  subtitleStyle: Int = CommonStyles.toolbar_subtitle
) {
  subtitle = contextSubtitle

  // The title color is applied after the text appearance, so an explicit color wins over the
  // style's.
  setTitleTextAppearance(context, titleStyle)
  // With null, the color from titleStyle is kept.
  toolbarTextColor?.let { setTitleTextColor(it) }

  // No subtitle color parameter exists, so its color comes only from subtitleStyle.
  setSubtitleTextAppearance(context, subtitleStyle)
}
