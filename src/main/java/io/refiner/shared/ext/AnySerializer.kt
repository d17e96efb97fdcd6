/*
 * Converts free-form values to a JsonElement tree when writing and turns that tree back into maps,
 * lists and primitives when reading. Both directions go through JsonElement, so only JSON encoders
 * and decoders are accepted.
 */
package io.refiner.shared.ext

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonEncoder
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.longOrNull

/**
 * Writes free-form values (maps, lists, strings, numbers, booleans) as JSON, and reads them back
 * as the same kinds of values.
 */
object AnySerializer : KSerializer<Any> {
    /**
     * Borrows JsonElement's descriptor because every value is written as a single JSON element.
     */
    override val descriptor: SerialDescriptor = JsonElement.serializer().descriptor

    override fun serialize(encoder: Encoder, value: Any) {
        // A non-JSON encoder is rejected with SerializationException before anything is written.
        val json = encoder as? JsonEncoder ?: throw SerializationException("AnySerializer works only with JSON")
        json.encodeJsonElement(toJson(value))
    }

    override fun deserialize(decoder: Decoder): Any {
        val json = decoder as? JsonDecoder ?: throw SerializationException("AnySerializer works only with JSON")
        // A top-level JSON null comes back as the JsonNull object, because the return type cannot
        // be null; nested nulls stay Kotlin null.
        return fromJson(json.decodeJsonElement()) ?: JsonNull
    }

    /**
     * Recursive. Map keys become strings via toString, arrays and iterables become JSON arrays,
     * and any other object is written as its toString. Example: mapOf(1 to listOf(true, null))
     * gives {"1":[true,null]}.
     */
    private fun toJson(value: Any?): JsonElement = when (value) {
        null -> JsonNull
        is JsonElement -> value
        is Map<*, *> -> JsonObject(value.entries.associate { (k, v) -> k.toString() to toJson(v) })
        is Iterable<*> -> JsonArray(value.map { toJson(it) })
        is Array<*> -> JsonArray(value.map { toJson(it) })
        is Number -> JsonPrimitive(value)
        is Boolean -> JsonPrimitive(value)
        else -> JsonPrimitive(value.toString())
    }

    /**
     * Quoted strings stay strings; other primitives try boolean, then Long, then Double. Example:
     * 3 reads back as Long 3 even if written as an Int, and 3.5 reads back as a Double.
     */
    private fun fromJson(element: JsonElement): Any? = when (element) {
        is JsonNull -> null
        is JsonObject -> element.mapValues { fromJson(it.value) }
        is JsonArray -> element.map { fromJson(it) }
        is JsonPrimitive -> if (element.isString) element.content
        else element.booleanOrNull ?: element.longOrNull ?: element.doubleOrNull ?: element.content
    }
}
