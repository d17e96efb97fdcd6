package app.tree.filter

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox

/**
 * A check box that also shows a partial state (drawn checked and faded). A tap checks it unless it is
 * fully checked, and tells the listener set with [setOnCheckedChangeListener]; [setCheckByCheckState] tells none.
 */
class TriStateCheckBox @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatCheckBox(context, attrs) {

    var checkState = CheckState.UNCHECKED
        private set

    private var onChecked: ((Boolean) -> Unit)? = null

    fun setCheckByCheckState(state: CheckState) {
        checkState = state
        isChecked = state != CheckState.UNCHECKED
        alpha = if (state == CheckState.INDETERMINATE) 0.5f else 1f
    }

    fun setOnCheckedChangeListener(listener: (Boolean) -> Unit) {
        onChecked = listener
    }

    override fun toggle() {
        val checked = checkState != CheckState.CHECKED
        setCheckByCheckState(if (checked) CheckState.CHECKED else CheckState.UNCHECKED)
        onChecked?.invoke(checked)
    }
}

fun TextView.setTextStyle(style: Int) {
    setTypeface(Typeface.create(typeface, style), style)
}
