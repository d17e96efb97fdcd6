/*
 * Extra row views for a sending spinner and a tappable send-error label.
 */
package app.chat.messages

import android.widget.TextView
import com.dravono.apps.core.ui.widget.DravonoLoader

class LoaderErrorViews(val loader: DravonoLoader, val errorText: TextView) : SpecificViews()
