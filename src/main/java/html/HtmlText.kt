package html

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.fromHtml
import androidx.compose.ui.text.style.TextAlign

/** A text given as HTML: its styles shown, its links followed when tapped; the blank lines its blocks end with dropped. */
@Composable
fun HtmlText(modifier: Modifier = Modifier, text: String, style: TextStyle, textAlign: TextAlign) {
    val html = AnnotatedString.fromHtml(text)
    Text(html.subSequence(0, html.text.trimEnd().length), modifier = modifier, style = style, textAlign = textAlign)
}
