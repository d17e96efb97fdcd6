package com.dravono.apps.core.ui.utils

import android.content.Context
import android.content.res.ColorStateList
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

/** The text with the [icon] in [color] after it. */
fun String.format(context: Context, @DrawableRes icon: Int, @ColorInt color: Int): CharSequence = withIcon(context, icon, color)

/** The pattern filled with the string [text]. */
fun String.format(context: Context, @StringRes text: Int): String = String.format(this, context.getString(text))

/** The text in [normal], and in [selected] while the view is selected. */
fun TextView.setTextColors(@ColorRes normal: Int, @ColorRes selected: Int) {
    setTextColor(
        ColorStateList(
            arrayOf(intArrayOf(android.R.attr.state_selected), intArrayOf()),
            intArrayOf(context.color(selected), context.color(normal)),
        )
    )
}
