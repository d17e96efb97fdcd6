// Stand-in for the Mapbox Maps SDK (not served by any registry): the top-level expression DSL.
package com.mapbox.maps.extension.style.expressions.dsl.generated

import com.mapbox.maps.extension.style.expressions.generated.Expression

fun all(block: Expression.ExpressionBuilder.() -> Unit) = Expression.ExpressionBuilder("all").apply(block).build()

fun any(block: Expression.ExpressionBuilder.() -> Unit) = Expression.ExpressionBuilder("any").apply(block).build()

fun get(key: String) = Expression.get(key)

fun get(block: Expression.ExpressionBuilder.() -> Unit) = Expression.ExpressionBuilder("get").apply(block).build()

fun image(block: Expression.ImageBuilder.() -> Unit) = Expression.image(block)

fun interpolate(block: Expression.InterpolatorBuilder.() -> Unit) = Expression.InterpolatorBuilder("interpolate").apply(block).build()

fun literal(value: String) = Expression.literal(value)

fun coalesce(block: Expression.ExpressionBuilder.() -> Unit) = Expression.ExpressionBuilder("coalesce").apply(block).build()
