package designsystem

import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import theme.AppTheme

/** A call to action that ranks below the screen's main one: an outlined button in the accent colour. */
@Composable
fun SecondaryCallToActionButton(text: String, onClick: () -> Unit, modifier: Modifier = Modifier) {
    OutlinedButton(onClick = onClick, modifier = modifier) {
        Text(text = text, color = AppTheme.colors.primary)
    }
}
