/*
 * Renders a full-screen error page for a failed web page load, built from a fixed illustration, a
 * title, a generic message, a faded technical detail line and one button. The detail line comes
 * from the private describe extension, which turns each PageLoadError variant into a short code
 * string. The composable keeps no state of its own. It re-renders from pageLoadError alone and
 * leaves the button's effect entirely to onActionClick.
 */
package ui.web.composable

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import designsystem.SecondaryCallToActionButton
import webview.PageLoadError
import resources.CommonDimens
import resources.CommonDrawables
import resources.CommonStrings
import theme.AppTheme
import theme.AppTypography
import theme.Dimens

@Composable
internal fun PageLoadErrorComponent(
    pageLoadError: PageLoadError,
    onActionClick: () -> Unit,
) {
    // The Box fills all available space and paints the theme background over it. The Column is
    // then centered inside it through align, so short content sits in the middle of the screen.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(AppTheme.colors.background),
    ) {
        Column(
            modifier = Modifier
                .align(Alignment.Center)
                .padding(Dimens.spacingLarge),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The illustration stretches to the full width but has a fixed height from a dimension
            // resource. Its null contentDescription marks it as decorative for accessibility
            // services.
            Image(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(dimensionResource(CommonDimens.page_error_illustration_height)),
                painter = painterResource(CommonDrawables.page_error_illustration),
                contentDescription = null,
            )

            // The title is two localized strings joined by one space, in the order web_title then
            // message_error_page.
            Text(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = Dimens.spacingNormal),
                color = AppTheme.colors.textPrimary,
                text = "${stringResource(CommonStrings.web_title)} ${stringResource(CommonStrings.message_error_page)}",
                textAlign = TextAlign.Center,
                style = AppTypography.h3Bold,
            )

            Text(
                modifier = Modifier
                    .padding(top = Dimens.spacingMedium),
                color = AppTheme.colors.textSecondary,
                text = stringResource(CommonStrings.message_web_page_error),
                textAlign = TextAlign.Center,
                style = AppTypography.H4.regular,
            )

            // Technical detail is drawn at half opacity so it reads as secondary. For example, an
            // HttpError with statusCode 404 shows "HTTP: 404".
            Text(
                modifier = Modifier
                    .padding(top = Dimens.spacingMedium)
                    .alpha(0.5f),
                color = AppTheme.colors.textSecondary,
                text = pageLoadError.describe(),
                textAlign = TextAlign.Center,
                style = AppTypography.Body4.regular,
            )

            // This adds spacingLarge of space above the button, on top of the spacingMedium top
            // padding the button applies itself.
            Spacer(modifier = Modifier.height(Dimens.spacingLarge))

            SecondaryCallToActionButton(
                modifier = Modifier
                    .padding(top = Dimens.spacingMedium),
                onClick = onActionClick,
                text = stringResource(CommonStrings.label_back),
            )
        }
    }
}

/**
 * The when is used as an expression with no else branch, so it compiles only while HttpError and
 * WebError cover every PageLoadError. For example, a WebError with errorCode -6 and description
 * "timeout" gives "WEB: -6 - timeout".
 */
private fun PageLoadError.describe(): String {
    return when (this) {
        is PageLoadError.HttpError -> {
            "HTTP: $statusCode"
        }
        is PageLoadError.WebError -> {
            "WEB: $errorCode - $description"
        }
    }
}
