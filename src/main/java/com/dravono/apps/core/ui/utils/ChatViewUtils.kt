package com.dravono.apps.core.ui.utils

import android.content.Context
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.ImageSpan
import android.text.style.TextAppearanceSpan
import android.view.View
import android.widget.EditText
import android.widget.Toast
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.annotation.StyleRes
import androidx.core.content.ContextCompat
import androidx.core.widget.doOnTextChanged
import androidx.fragment.app.Fragment
import coloring.Coloring
import kotlinx.coroutines.Job

/** The colour a theme attribute names. */
@ColorInt
fun resolveColor(context: Context, @AttrRes attr: Int): Int = context.colorFromAttr(attr)

@ColorInt
fun Context.getColorFromAttr(@AttrRes attr: Int): Int = colorFromAttr(attr)

@ColorInt
fun Context.getColorCompat(@ColorRes id: Int): Int = ContextCompat.getColor(this, id)

fun toColorStateList(@ColorInt color: Int): ColorStateList = ColorStateList.valueOf(color)

@JvmName("colorStateListOf")
fun Int.toColorStateList(): ColorStateList = ColorStateList.valueOf(this)

/** The text in a text appearance and colour; an empty text shows [fallback]. */
fun String.toStyledText(context: Context, @StyleRes style: Int, @ColorInt color: Int, fallback: String = this): CharSequence {
    val text = ifEmpty { fallback }
    return SpannableString(text).apply {
        setSpan(TextAppearanceSpan(context, style), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        setSpan(ForegroundColorSpan(color), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
}

/** The text followed by an icon tinted in [color]. */
fun String.withIcon(context: Context, @DrawableRes icon: Int, @ColorInt color: Int): CharSequence {
    val drawable = ContextCompat.getDrawable(context, icon)!!.mutate().apply {
        setTint(color)
        setBounds(0, 0, intrinsicWidth.coerceAtLeast(1), intrinsicHeight.coerceAtLeast(1))
    }
    return SpannableStringBuilder("$this  ").apply { setSpan(ImageSpan(drawable), length - 1, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) }
}

fun Context.hasPermission(permission: String): Boolean =
    ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED

fun Context.showToast(@StringRes text: Int) = Toast.makeText(this, text, Toast.LENGTH_SHORT).show()

fun View.fadeIn(durationMillis: Long) {
    alpha = 0f
    visibility = View.VISIBLE
    animate().alpha(1f).setDuration(durationMillis)
}

fun View.fadeOut(durationMillis: Long) {
    animate().alpha(0f).setDuration(durationMillis).withEndAction { visibility = View.GONE }
}

/** Calls [action] with the text after each change. */
fun EditText.onTextChanged(action: (CharSequence) -> Unit) {
    doOnTextChanged { text, _, _, _ -> action(text ?: "") }
}

/** The cursor and selection in the screen's accent colour. */
fun EditText.applyColoring(coloring: Coloring) {
    highlightColor = coloring.accentColor.withAlpha(0x50)
}

/** Runs [block] after [delayMillis] while [view] lives; null when it is not attached to a lifecycle. */
fun Fragment.launchDelayedInViewLifecycle(view: View, delayMillis: Long, block: suspend () -> Unit): Job? =
    view.delayInViewLifecycle(delayMillis, block)


/** The app's colours: its primary colour as the accent. */
fun Context.loadColoring(): Coloring = Coloring(getColorCompat(com.dravono.apps.R.color.primary))
