package org.melmevik.oneconfig.api.config.v1.migrate

import com.electronwill.nightconfig.core.Config
import com.electronwill.nightconfig.core.NullObject
import com.electronwill.nightconfig.json.JsonFormat

/**
 * The JSON handling used by [MigrationScope.readJson] and friends. The data is parsed and written with night-config.
 *
 * Every object becomes a LinkedHashMap and every list a List.
 */
@Suppress("UNCHECKED_CAST")
internal object MigrationJson {
    private val format = JsonFormat.fancyInstance()

    fun parse(text: String): MutableMap<String, Any?> =
        fromConfig(format.createParser().parse(text))

    fun write(json: Map<String, *>): String =
        format.createWriter().writeToString(toConfig(json))

    private fun fromConfig(config: Config): MutableMap<String, Any?> =
        LinkedHashMap<String, Any?>().also { out ->
            for (entry in config.entrySet()) {
                out[entry.key] = fromValue(entry.getRawValue<Any?>())
            }
        }

    private fun fromValue(value: Any?): Any? = when (value) {
        // Both a missing raw value and night-config's JSON null marker come back as plain null, so
        // callers only ever test for null.
        null, NullObject.NULL_OBJECT -> null
        is Config -> fromConfig(value)
        is List<*> -> value.map(::fromValue)
        else -> value
    }

    private fun toConfig(json: Map<*, *>): Config =
        Config.inMemory().also { config ->
            for ((key, value) in json) {
                // A single-element path keeps keys like "a.b" as one literal key instead of nesting them.
                config.set<Any?>(listOf(key.toString()), toValue(value))
            }
        }

    /**
     * Any type not listed throws, so a map holding e.g. a Path fails at write time instead of
     * writing something partial.
     */
    private fun toValue(value: Any?): Any? = when (value) {
        // Kotlin null is turned back into the marker, mirroring fromValue.
        null -> NullObject.NULL_OBJECT
        is Map<*, *> -> toConfig(value)
        is Iterable<*> -> value.map(::toValue)
        is Array<*> -> value.map(::toValue)
        is Number, is Boolean, is String -> value
        is Char -> value.toString()
        is Enum<*> -> value.name
        else -> throw IllegalArgumentException("Cannot write ${value.javaClass.name} as JSON")
    }
}
