/*
 * Appends the same "sortKey" literal as SortKeyGetter, so renaming the key means changing both.
 */
package com.quadarix.mapbox.internal

import com.mapbox.maps.extension.style.expressions.generated.Expression

internal object SortKeyValue: (Expression.ExpressionBuilder)->Unit{
    override operator fun invoke(p1: Expression.ExpressionBuilder) = p1.run{literal( "sortKey")}
}
