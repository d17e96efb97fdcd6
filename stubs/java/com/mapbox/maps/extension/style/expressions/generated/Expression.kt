// Stand-in for the Mapbox Maps SDK (not served by any registry): the style expression and its
// builders. An expression is an operator with its arguments, or a literal; the stand-in evaluates
// the operators the adapter builds (get, has, ==, all, any, coalesce, *, image, number, zoom and
// exponential interpolate) against a feature's properties, as the renderer would for filters.
package com.mapbox.maps.extension.style.expressions.generated

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.mapbox.geojson.Feature
import kotlin.math.pow

class Expression private constructor(
    val operator: String?,
    val arguments: List<Expression>,
    val literalValue: Any?
) {
    /** The value of this expression for [feature] at [zoom]; null where it has none. */
    fun evaluate(feature: Feature, zoom: Double): Any? {
        if (operator == null) return literalValue
        fun arg(i: Int) = arguments.getOrNull(i)?.evaluate(feature, zoom)
        // Only the operators below are known; any other gives null, so a filter using it matches
        // no feature, where the renderer handles the full expression set. image gives back its
        // argument, the image id, even when the style has no such image, while the renderer gives
        // null then. As a result, coalesce over images always takes the first.
        return when (operator) {
            "get" -> feature.properties()?.get(arg(0) as? String)?.let { toValue(it) }
            "has" -> feature.properties()?.get(arg(0) as? String)?.isJsonNull == false
            "==" -> same(arg(0), arg(1))
            "all" -> arguments.indices.all { arg(it) == true }
            "any" -> arguments.indices.any { arg(it) == true }
            "coalesce" -> arguments.indices.firstNotNullOfOrNull { arg(it) }
            "*" -> arguments.indices.map { arg(it) as? Number ?: return null }.fold(1.0) { p, n -> p * n.toDouble() }
            "image" -> arg(0)
            "number" -> arg(0) as? Number
            "zoom" -> zoom
            "interpolate" -> interpolate(feature, zoom)
            else -> null
        }
    }

    private fun interpolate(feature: Feature, zoom: Double): Double? {
        val type = arguments.getOrNull(0) ?: return null
        // Any interpolation type other than exponential, cubic-bezier included, is run as linear
        // here, unlike the renderer.
        val base = if (type.operator == "exponential") (type.arguments.firstOrNull()?.evaluate(feature, zoom) as? Number)?.toDouble() ?: 1.0 else 1.0
        val input = (arguments.getOrNull(1)?.evaluate(feature, zoom) as? Number)?.toDouble() ?: return null
        val stops = arguments.drop(2).chunked(2).mapNotNull { pair ->
            val at = (pair.getOrNull(0)?.evaluate(feature, zoom) as? Number)?.toDouble()
            val value = (pair.getOrNull(1)?.evaluate(feature, zoom) as? Number)?.toDouble()
            if (at == null || value == null) null else at to value
        }
        if (stops.isEmpty()) return null
        if (input <= stops.first().first) return stops.first().second
        if (input >= stops.last().first) return stops.last().second
        val (lower, upper) = stops.zipWithNext().first { input < it.second.first }
        val range = upper.first - lower.first
        val progress = input - lower.first
        val t = if (base == 1.0) progress / range else (base.pow(progress) - 1) / (base.pow(range) - 1)
        return lower.second + (upper.second - lower.second) * t
    }

    /**
     * String literals print without quotes, so this is not the JSON form that the SDK's
     * expressions print.
     */
    override fun toString(): String =
        if (operator == null) literalValue.toString() else arguments.joinToString(", ", "[\"$operator\", ", "]")

    override fun equals(other: Any?) =
        other is Expression && other.operator == operator && other.arguments == arguments && other.literalValue == literalValue

    override fun hashCode() = toString().hashCode()

    open class ExpressionBuilder(val operator: String) {
        protected val arguments = ArrayList<Expression>()

        fun addArgument(expression: Expression) {
            arguments.add(expression)
        }
        fun literal(value: String) = addArgument(Companion.literal(value))
        fun literal(value: Double) = addArgument(Companion.literal(value))
        fun literal(value: Long) = addArgument(Companion.literal(value))
        fun literal(value: Boolean) = addArgument(Companion.literal(value))
        fun get(key: String) = addArgument(Companion.get(key))
        fun get(block: ExpressionBuilder.() -> Unit) = addArgument(ExpressionBuilder("get").apply(block).build())
        fun has(block: ExpressionBuilder.() -> Unit) = addArgument(ExpressionBuilder("has").apply(block).build())
        fun eq(block: ExpressionBuilder.() -> Unit) = addArgument(ExpressionBuilder("==").apply(block).build())
        fun all(block: ExpressionBuilder.() -> Unit) = addArgument(ExpressionBuilder("all").apply(block).build())
        fun any(block: ExpressionBuilder.() -> Unit) = addArgument(ExpressionBuilder("any").apply(block).build())
        fun coalesce(block: ExpressionBuilder.() -> Unit) = addArgument(ExpressionBuilder("coalesce").apply(block).build())
        fun product(block: ExpressionBuilder.() -> Unit) = addArgument(ExpressionBuilder("*").apply(block).build())
        fun number(block: ExpressionBuilder.() -> Unit) = addArgument(ExpressionBuilder("number").apply(block).build())
        fun image(block: ImageBuilder.() -> Unit) = addArgument(ImageBuilder().apply(block).build())
        fun interpolate(block: InterpolatorBuilder.() -> Unit) = addArgument(InterpolatorBuilder("interpolate").apply(block).build())
        fun zoom() = addArgument(Expression("zoom", emptyList(), null))

        fun build() = Expression(operator, arguments.toList(), null)
    }

    class InterpolatorBuilder(operator: String) : ExpressionBuilder(operator) {
        fun linear() = addArgument(Expression("linear", emptyList(), null))
        fun exponential(block: ExpressionBuilder.() -> Unit) = addArgument(ExpressionBuilder("exponential").apply(block).build())
        /** One stop: its input and output, in that order. */
        fun stop(block: ExpressionBuilder.() -> Unit) {
            arguments.addAll(ExpressionBuilder("stop").apply(block).build().arguments)
        }
    }

    class ImageBuilder : ExpressionBuilder("image")

    companion object {
        @JvmStatic fun literal(value: String) = Expression(null, emptyList(), value)
        @JvmStatic fun literal(value: Double) = Expression(null, emptyList(), value)
        @JvmStatic fun literal(value: Long) = Expression(null, emptyList(), value)
        @JvmStatic fun literal(value: Boolean) = Expression(null, emptyList(), value)
        @JvmStatic fun get(key: String) = Expression("get", listOf(literal(key)), null)
        @JvmStatic fun eq(vararg expressions: Expression) = Expression("==", expressions.toList(), null)
        @JvmStatic fun image(block: ImageBuilder.() -> Unit) = ImageBuilder().apply(block).build()
        @JvmStatic fun number(block: ExpressionBuilder.() -> Unit) = ExpressionBuilder("number").apply(block).build()

        private fun same(a: Any?, b: Any?) = if (a is Number && b is Number) a.toDouble() == b.toDouble() else a == b

        private fun toValue(element: JsonElement): Any? = when {
            element.isJsonNull -> null
            element is JsonPrimitive && element.isBoolean -> element.asBoolean
            element is JsonPrimitive && element.isNumber -> element.asDouble
            element is JsonPrimitive -> element.asString
            element is JsonArray -> element.map { toValue(it) }
            else -> element.toString()
        }
    }
}
