/*
 * Shows the given rating in a RatingBar inside a CustomFieldView labelled with the title, routing
 * selection and change callbacks to private functions here.
 */
package app.customfield

import androidx.compose.runtime.Composable

@Composable
fun renderRatingView(
    title: String,
    rating: Float,
) {
    CustomFieldView(
        text = title,
    ) {
        RatingBar(
            rating = rating,
            onRatingSelected = ::onRatingSelected,
            onRatingChanged = ::onRatingChanged,
        )
    }
}

private fun onRatingSelected(
    float: Float,
) {
}

private fun onRatingChanged(
    float: Float,
) {
}
