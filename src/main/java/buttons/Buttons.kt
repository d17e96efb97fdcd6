package buttons

import androidx.annotation.DrawableRes
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Button
import androidx.compose.material3.FilledTonalIconButton
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedIconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

/** How an icon button stands out: [Tonal] filled in a tone of the accent, [Default] outlined. */
enum class ButtonVariant { Default, Tonal }

/** A filled button with an icon and a text, as wide as its [modifier] lets it be. */
@Composable
fun FullSizeButton(modifier: Modifier = Modifier, onClick: () -> Unit, text: String, @DrawableRes icon: Int) {
    Button(onClick = onClick, modifier = modifier) {
        Icon(painterResource(icon), contentDescription = null)
        Spacer(Modifier.width(8.dp))
        Text(text)
    }
}

/** A button showing only an [icon]. */
@Composable
fun IconActionButton(@DrawableRes icon: Int, variant: ButtonVariant, onClick: () -> Unit) {
    when (variant) {
        ButtonVariant.Tonal -> FilledTonalIconButton(onClick = onClick) { Icon(painterResource(icon), contentDescription = null) }
        ButtonVariant.Default -> OutlinedIconButton(onClick = onClick) { Icon(painterResource(icon), contentDescription = null) }
    }
}
