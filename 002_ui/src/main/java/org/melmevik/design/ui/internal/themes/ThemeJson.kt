package org.melmevik.design.ui.internal.themes

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.google.gson.JsonParser
import com.google.gson.Strictness
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import java.io.StringReader
import java.io.StringWriter
import org.melmevik.design.ui.theme.InvalidThemeException

/**
 * The JSON codec the theme files, rules and codes go through (handed on to Gson). Objects read as
 * ordered maps, arrays as lists and every number as a Double; [stringify] writes them back
 * compactly in the same order, so equal documents give equal text.
 */
internal object ThemeJson {

    /** The value [text] holds; bad JSON throws [InvalidThemeException]. */
    fun parse(text: String): Any? {
        val reader = JsonReader(StringReader(text)).apply { strictness = Strictness.STRICT }
        try {
            val value = JsonParser.parseReader(reader)
            if (reader.peek() != JsonToken.END_DOCUMENT) throw JsonParseException("Unexpected text after the JSON value")
            return value.toValue()
        } catch (e: Exception) {
            throw InvalidThemeException("The text is not valid JSON: ${e.message}.")
        }
    }

    fun stringify(value: Any?): String = StringWriter().also { write(JsonWriter(it), value) }.toString()

    /** [value] as JSON number text: whole numbers without a fraction, "1" rather than "1.0". */
    fun number(value: Double): String {
        require(value.isFinite()) { "JSON has no number $value." }
        return if (value == Math.rint(value) && Math.abs(value) < 1e15) value.toLong().toString() else value.toString()
    }

    /** [text] without leading and trailing white space. */
    fun trim(text: String): String = text.trim()

    private fun JsonElement.toValue(): Any? = when {
        this is JsonObject -> entrySet().associateTo(LinkedHashMap()) { (key, item) -> key to item.toValue() }
        this is JsonArray -> map { it.toValue() }
        isJsonNull -> null
        asJsonPrimitive.isBoolean -> asBoolean
        asJsonPrimitive.isNumber -> asDouble
        else -> asString
    }

    private fun write(out: JsonWriter, value: Any?) {
        when (value) {
            null -> out.nullValue()
            is Boolean -> out.value(value)
            is Number -> out.jsonValue(number(value.toDouble()))
            is String -> out.value(value)
            is Map<*, *> -> {
                out.beginObject()
                for ((key, item) in value) write(out.name(key as String), item)
                out.endObject()
            }
            is List<*> -> {
                out.beginArray()
                for (item in value) write(out, item)
                out.endArray()
            }
            else -> throw IllegalArgumentException("${value::class.java.name} is not a JSON value.")
        }
    }
}
