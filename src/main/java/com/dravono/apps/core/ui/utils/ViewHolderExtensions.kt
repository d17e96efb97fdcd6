package com.dravono.apps.core.ui.utils

import android.content.Context
import android.content.res.ColorStateList
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.LayoutRes
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton

/** The context of the holder's view. */
val RecyclerView.ViewHolder.context: Context get() = itemView.context

fun ViewGroup.inflater(): LayoutInflater = LayoutInflater.from(context)

fun ViewGroup.inflate(@LayoutRes layout: Int): View = inflater().inflate(layout, this, false)

/** [dp] density-independent pixels in whole pixels. */
fun Context.dpToPx(dp: Float): Int = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.displayMetrics).toInt()

@ColorInt
fun Context.color(@ColorRes color: Int): Int = ContextCompat.getColor(this, color)

/** The colour the theme gives the attribute [attr]. */
@ColorInt
fun Context.colorFromAttr(@AttrRes attr: Int): Int {
    val value = TypedValue()
    theme.resolveAttribute(attr, value, true)
    return if (value.resourceId != 0) color(value.resourceId) else value.data
}

/** The colour with its alpha replaced by [alpha] (0 to 255). */
@ColorInt
fun Int.withAlpha(alpha: Int): Int = ColorUtils.setAlphaComponent(this, alpha)

fun colorStateList(@ColorInt color: Int): ColorStateList = ColorStateList.valueOf(color)

/** The text, and the view shown only when there is one. */
fun TextView.setTextOrGone(text: CharSequence?) {
    this.text = text
    visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
}

/** The button's text and outline in [color]. */
fun MaterialButton.applyColoring(@ColorInt color: Int) {
    setTextColor(color)
    strokeColor = colorStateList(color)
}
