package com.quadarix.mapbox.internal

import com.quadarix.mapbox.attributes.GeneralAttributes
import expression.FilterExpression

/**
 * Key name comes from GeneralAttributes, so it follows that attribute's value.
 */
internal object IsFeatureKeyBlock: (FilterExpression.Builder) -> Unit  {
    override fun invoke(builder: FilterExpression.Builder) {
        builder.stringLiteral(GeneralAttributes.ISFEATURE.attribute)
    }
}
