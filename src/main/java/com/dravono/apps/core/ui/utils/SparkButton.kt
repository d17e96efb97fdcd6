package com.dravono.apps.core.ui.utils

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import spark.SparkButtonListener

/**
 * A check button drawn as an icon: [activeImage] (tinted [activeImageTint]) while checked, [inactiveImage] while not. A tap
 * flips it, tells the listener and, when it checks it, sparks: a ring behind the icon fades from the first of
 * [setColors] to the second.
 */
class SparkButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    private val image = ImageView(context).also { addView(it, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER)) }
    private val spark = GradientDrawable().apply { shape = GradientDrawable.OVAL; alpha = 0 }
    private var listener: SparkButtonListener? = null
    @ColorInt private var primaryColor = 0
    @ColorInt private var secondaryColor = 0

    @DrawableRes var activeImage = 0
        set(value) { field = value; update() }

    @DrawableRes var inactiveImage = 0
        set(value) { field = value; update() }

    @ColorInt var activeImageTint = 0
        set(value) { field = value; update() }

    var isChecked = false
        set(value) { field = value; update() }

    init {
        background = spark
        setOnClickListener {
            isChecked = !isChecked
            if (isChecked) spark()
            listener?.onBookmarkClick(image, isChecked)
        }
    }

    fun setEventListener(listener: SparkButtonListener) {
        this.listener = listener
    }

    /** The spark's colours: it starts in [primary] and ends in [secondary]. */
    fun setColors(@ColorInt primary: Int, @ColorInt secondary: Int) {
        primaryColor = primary
        secondaryColor = secondary
    }

    private fun update() {
        val icon = if (isChecked) activeImage else inactiveImage
        if (icon != 0) image.setImageResource(icon)
        image.imageTintList = if (isChecked) ColorStateList.valueOf(activeImageTint) else null
    }

    private fun spark() {
        ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 400
            addUpdateListener {
                val fraction = it.animatedFraction
                spark.setColor(ArgbEvaluator().evaluate(fraction, primaryColor, secondaryColor) as Int)
                spark.alpha = ((1 - fraction) * 128).toInt()
            }
        }.start()
    }
}
