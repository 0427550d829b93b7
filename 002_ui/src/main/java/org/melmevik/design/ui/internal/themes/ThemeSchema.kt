/*
 * Validates a parsed JSON value (maps, lists, Doubles, strings, booleans, null) against a schema
 * map and collects readable messages instead of stopping at the first problem. validate starts a
 * recursive check at the root with an empty path and one shared output list. check applies each
 * keyword of a schema node and recurses through $ref targets, items, properties,
 * additionalProperties, propertyNames and not. Compiled regex patterns are cached per instance
 * across calls.
 */
package org.melmevik.design.ui.internal.themes

import java.util.concurrent.ConcurrentHashMap
import java.util.regex.Pattern
import kotlin.math.floor

/**
 * A JSON Schema validator covering a subset of the keywords. Not a general implementation:
 * it knows 'type', 'enum', 'const', 'minimum', 'maximum', 'exclusiveMinimum', 'minLength',
 * 'pattern', 'items', 'required', 'properties', 'propertyNames', 'additionalProperties', 'not'
 * and '$ref' against local definitions.
 */
class ThemeSchema(private val schema: Map<String, Any?>) {
    /**
     * Keyed on the pattern text as written in the schema, before any translation, so each distinct
     * pattern compiles once even when one instance is used from several threads.
     */
    private val patterns = ConcurrentHashMap<String, Pattern>()

    /** Every problem found in [value], in document order. Empty means the document is valid. */
    fun validate(value: Any?): List<String> {
        val problems = mutableListOf<String>()
        check(schema, value, emptyList(), problems)
        return problems
    }

    /**
     * Path segments are joined with dots, so ["stops", "2"] becomes "stops.2".
     */
    private fun where(path: List<String>): String = if (path.isEmpty()) "(root)" else path.joinToString(".")

    /**
     * Only Double counts as a number here, so a value of any other class, such as an Int, is
     * reported as "undefined".
     */
    private fun typeOf(value: Any?): String = when (value) {
        null -> "null"
        is Boolean -> "boolean"
        is String -> "string"
        is Double -> "number"
        is List<*> -> "array"
        is Map<*, *> -> "object"
        else -> "undefined"
    }

    /**
     * For example, 3.0 passes "integer" but 3.5 does not, and NaN or infinity fail both "integer"
     * and "number".
     */
    private fun hasType(value: Any?, type: String): Boolean = when (type) {
        // Numbers are Doubles, so 'integer' needs an explicit whole-number check.
        "integer" -> value is Double && value.isFinite() && value == floor(value)
        "number" -> value is Double && value.isFinite()
        else -> typeOf(value) == type
    }

    /**
     * Two values are equal when their ThemeJson text is identical, which lets const and enum
     * compare nested lists and maps.
     */
    private fun same(a: Any?, b: Any?): Boolean = ThemeJson.stringify(a) == ThemeJson.stringify(b)

    private fun json(value: Any?): String = ThemeJson.stringify(value)

    private fun num(value: Double): String = ThemeJson.number(value)

    @Suppress("UNCHECKED_CAST")
    private fun lookup(ref: String): Map<String, Any?> {
        // Segments are used as written, so "#/definitions/color" reads
        // schema["definitions"]["color"], and a missing or non-map target throws.
        require(ref.startsWith("#/")) { "Only local references are supported, not \"$ref\"." }
        var target: Any? = schema
        for (part in ref.substring(2).split("/")) {
            target = (target as? Map<*, *>)?.get(part)
        }
        return target as? Map<String, Any?>
            ?: throw IllegalArgumentException("Reference \"$ref\" points at nothing.")
    }

    /**
     * Matching uses find(), so a pattern is unanchored unless it says otherwise; "^#[0-9a-f]{6}$"
     * becomes "^#[0-9a-f]{6}\z", which rejects a trailing newline.
     */
    private fun compiled(source: String): Pattern = patterns.computeIfAbsent(source) {
        // A terminal unescaped '$' is rewritten to '\z' so it only matches at the very end of
        // input; everything else in a pattern keeps its meaning.
        val translated = if (it.endsWith("\$") && !it.endsWith("\\\$")) "${it.dropLast(1)}\\z" else it
        Pattern.compile(translated)
    }

    @Suppress("UNCHECKED_CAST")
    private fun check(node: Map<String, Any?>, value: Any?, path: List<String>, out: MutableList<String>) {
        // $ref runs before everything else, and a type mismatch returns early, so a wrongly typed
        // value gets one type message and no further keyword messages from this node.
        val location = where(path)
        (node["${"$"}ref"] as? String)?.let { check(lookup(it), value, path, out) }
        (node["type"] as? String)?.let { type ->
            if (!hasType(value, type)) {
                val article = if (type == "integer" || type == "object" || type == "array") "an" else "a"
                out.add("$location: must be $article $type, not ${typeOf(value)}.")
                return
            }
        }
        if ("const" in node && !same(node["const"], value)) out.add("$location: must be ${json(node["const"])}.")
        (node["enum"] as? List<*>)?.let { options ->
            if (options.none { same(it, value) }) {
                out.add("$location: ${json(value)} is not one of ${options.joinToString(", ") { json(it) }}.")
            }
        }
        (node["not"] as? Map<String, Any?>)?.let { banned ->
            val inner = mutableListOf<String>()
            // The banned schema writes into a throwaway list; the value is rejected only when it
            // would have passed that schema.
            check(banned, value, path, inner)
            if (inner.isEmpty()) out.add("$location: ${json(value)} is not allowed.")
        }
        // minLength counts code points, so a character outside the Basic Multilingual Plane counts
        // once though it takes two chars.
        if (value is String) {
            (node["pattern"] as? String)?.let {
                if (!compiled(it).matcher(value).find()) out.add("$location: ${json(value)} must match $it.")
            }
            (node["minLength"] as? Double)?.let {
                if (value.codePointCount(0, value.length) < it) {
                    out.add("$location: must have at least ${num(it)} character${if (it == 1.0) "" else "s"}.")
                }
            }
        }
        // minimum and maximum include the bound, while exclusiveMinimum does not: with
        // exclusiveMinimum 0, the value 0 is rejected.
        if (value is Double) {
            (node["minimum"] as? Double)?.let { if (value < it) out.add("$location: ${num(value)} is below the minimum of ${num(it)}.") }
            (node["maximum"] as? Double)?.let { if (value > it) out.add("$location: ${num(value)} is above the maximum of ${num(it)}.") }
            (node["exclusiveMinimum"] as? Double)?.let { if (value <= it) out.add("$location: ${num(value)} must be above ${num(it)}.") }
        }
        if (value is List<*> && node["items"] is Map<*, *>) {
            val itemSchema = node["items"] as Map<String, Any?>
            // Each element is checked against the same schema, with its index as the path segment.
            value.forEachIndexed { i, v -> check(itemSchema, v, path + i.toString(), out) }
        }
        if (value is Map<*, *>) {
            val entries = value as Map<Any?, Any?>
            val properties = (node["properties"] as? Map<String, Any?>) ?: emptyMap()
            (node["required"] as? List<*>)?.forEach {
                val name = it as String
                // The message names the missing property's own path, such as "palette.primary: is
                // required.".
                if (name !in entries) out.add("${where(path + name)}: is required.")
            }
            val names = node["propertyNames"]
            val additional = node["additionalProperties"]
            for ((rawKey, v) in entries.entries) {
                val key = rawKey as String
                if (names is Map<*, *>) {
                    val inner = mutableListOf<String>()
                    check(names as Map<String, Any?>, key, path, inner)
                    if (inner.isNotEmpty()) {
                        // A key with a bad name gets one message, and its value is not checked at
                        // all.
                        out.add("$location: \"$key\" is not an allowed name.")
                        continue
                    }
                }
                when {
                    key in properties -> check(properties[key] as Map<String, Any?>, v, path + key, out)
                    // When additionalProperties is absent or true, unknown keys are accepted
                    // without being checked.
                    additional == false -> out.add("$location: \"$key\" is not allowed.")
                    additional is Map<*, *> -> check(additional as Map<String, Any?>, v, path + key, out)
                }
            }
        }
    }
}
