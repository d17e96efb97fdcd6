/*
 * Holds one typed view binding for each custom field editor layout. Each inflate inflates its
 * layout, adds it to the parent if asked, and looks up every named child. All five share a label
 * and a disabled-info button besides their own input controls, so the field holders can handle
 * those parts alike. There is no bind from an existing view here: a binding can only come from
 * inflation.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import androidx.compose.ui.platform.ComposeView
import com.dravono.apps.R

/** The views of layout text_field. */
class TextFieldBinding private constructor(
    val root: View,
    val inputLabel: TextView,
    val disabledInfoButton: ImageView,
    val editText: EditText,
    val limitLabel: TextView,
) {
    companion object {
        /**
         * Passing parent with false lets the inflater take layout params from it without
         * attaching. The view is then added only when attachToParent is true, which needs a
         * non-null parent.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): TextFieldBinding {
            // root is kept as a plain View, so no cast can fail here; only the id lookups can.
            val view = inflater.inflate(R.layout.text_field, parent, false)
            if (attachToParent) parent!!.addView(view)
            // Each lookup is forced with !!, so a layout missing any of these ids fails here at
            // inflation rather than later at bind.
            return TextFieldBinding(view, view.findViewById(R.id.inputLabel)!!, view.findViewById(R.id.disabledInfoButton)!!, view.findViewById(R.id.editText)!!, view.findViewById(R.id.limitLabel)!!)
        }
    }
}

/** The views of layout url_field. */
class UrlFieldBinding private constructor(
    val root: View,
    val inputLabel: TextView,
    val disabledInfoButton: ImageView,
    val editText: EditText,
) {
    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): UrlFieldBinding {
            val view = inflater.inflate(R.layout.url_field, parent, false)
            if (attachToParent) parent!!.addView(view)
            return UrlFieldBinding(view, view.findViewById(R.id.inputLabel)!!, view.findViewById(R.id.disabledInfoButton)!!, view.findViewById(R.id.editText)!!)
        }
    }
}

/** The views of layout number_field. */
class NumberFieldBinding private constructor(
    val root: View,
    val inputLabel: TextView,
    val disabledInfoButton: ImageView,
    val editText: EditText,
    val incrementButton: Button,
    val decrementButton: Button,
) {
    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): NumberFieldBinding {
            val view = inflater.inflate(R.layout.number_field, parent, false)
            if (attachToParent) parent!!.addView(view)
            return NumberFieldBinding(view, view.findViewById(R.id.inputLabel)!!, view.findViewById(R.id.disabledInfoButton)!!, view.findViewById(R.id.editText)!!, view.findViewById(R.id.incrementButton)!!, view.findViewById(R.id.decrementButton)!!)
        }
    }
}

/** The views of layout spinner_field. */
class SpinnerFieldBinding private constructor(
    val root: View,
    val inputLabel: TextView,
    val disabledInfoButton: ImageView,
    val spinner: Spinner,
) {
    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): SpinnerFieldBinding {
            val view = inflater.inflate(R.layout.spinner_field, parent, false)
            if (attachToParent) parent!!.addView(view)
            return SpinnerFieldBinding(view, view.findViewById(R.id.inputLabel)!!, view.findViewById(R.id.disabledInfoButton)!!, view.findViewById(R.id.spinner)!!)
        }
    }
}

/** The views of layout edit_tags. */
class EditTagsBinding private constructor(
    val root: View,
    val inputLabel: TextView,
    val disabledInfoButton: ImageView,
    val editText: EditText,
    val addButton: Button,
    val limitLabel: TextView,
    val tagsComposeView: ComposeView,
) {
    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): EditTagsBinding {
            // tagsComposeView is a ComposeView inside this classic layout, and inflation here
            // gives it no content, so its content has to be set separately.
            val view = inflater.inflate(R.layout.edit_tags, parent, false)
            if (attachToParent) parent!!.addView(view)
            return EditTagsBinding(view, view.findViewById(R.id.inputLabel)!!, view.findViewById(R.id.disabledInfoButton)!!, view.findViewById(R.id.editText)!!, view.findViewById(R.id.addButton)!!, view.findViewById(R.id.limitLabel)!!, view.findViewById(R.id.tagsComposeView)!!)
        }
    }
}
