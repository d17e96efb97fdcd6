package app.customfield.edit

import android.content.res.ColorStateList
import android.text.InputFilter
import android.text.Spanned
import android.widget.EditText
import android.widget.TextView
import androidx.annotation.ColorInt

/**
 * Keeps a field's text to [max] characters (no limit: 0 or less): what is typed past it is cut off. While the
 * text of the field is at the limit, the [fields] (its label and counter) show [color].
 */
class LengthInputFilter(
    private val max: Int,
    @ColorInt private val color: Int,
    private val fields: Array<TextView>,
    view: EditText,
) : InputFilter {

    constructor(max: Int, @ColorInt color: Int, view: EditText, vararg fields: TextView) : this(max, color, arrayOf(*fields), view)

    private val colors: List<ColorStateList> = fields.map { it.textColors }

    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        if (max <= 0) return null
        val room = max - (dest.length - (dend - dstart))
        val kept = when {
            room <= 0 -> ""
            room >= end - start -> null
            else -> source.subSequence(start, start + room)
        }
        val length = dest.length - (dend - dstart) + (kept?.length ?: (end - start))
        fields.forEachIndexed { i, field -> if (length >= max) field.setTextColor(color) else field.setTextColor(colors[i]) }
        return kept
    }
}
