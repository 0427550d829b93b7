package org.melmevik.oneconfig.api.config.v1

import org.jetbrains.annotations.ApiStatus

/**
 * Built-in metadata keys.
 */
@ApiStatus.Experimental
object MetaKeys {
    /** Human-readable title of a node. */
    @JvmField
    val TITLE: MetaKey<String> = MetaKey("title", String::class.java)

    /** Human-readable description of a node. */
    @JvmField
    val DESCRIPTION: MetaKey<String> = MetaKey("description", String::class.java)

    /** Category name. */
    @JvmField
    val CATEGORY: MetaKey<String> = MetaKey("category", String::class.java)

    /** Subcategory name. */
    @JvmField
    val SUBCATEGORY: MetaKey<String> = MetaKey("subcategory", String::class.java)

    /** Minimum numeric value. Numeric metadata is stored as [Float]. */
    @JvmField
    val MIN: MetaKey<Number> = MetaKey("min", Number::class.java)

    /** Maximum numeric value. Numeric metadata is stored as [Float]. */
    @JvmField
    val MAX: MetaKey<Number> = MetaKey("max", Number::class.java)

    /** Numeric increment. Numeric metadata is stored as [Float]. */
    @JvmField
    val STEP: MetaKey<Number> = MetaKey("step", Number::class.java)

    /** Unit suffix displayed after a numeric value. */
    @JvmField
    val UNIT: MetaKey<String> = MetaKey("unit", String::class.java)

    /** Literal option values. */
    @JvmField
    val OPTIONS: MetaKey<List<String>> = MetaKey("options", ::stringList)

    /** Display labels for the options. */
    @JvmField
    val LABELS: MetaKey<List<String>> = MetaKey("optionLabels", ::stringList)

    /** Visualizer descriptor. */
    @JvmField
    val VISUALIZER: MetaKey<Any> = MetaKey("visualizer", Any::class.java)

    /** Collapsed-state default. */
    @JvmField
    val COLLAPSED: MetaKey<Boolean> = MetaKey("collapsed", Boolean::class.java)

    /** Icon descriptor. */
    @JvmField
    val ICON: MetaKey<Any> = MetaKey("icon", Any::class.java)

    /** Explicit display index. */
    @JvmField
    val ORDER: MetaKey<Int> = MetaKey("index", Int::class.java)

    /** True when the node should be hidden. */
    @JvmField
    val HIDDEN: MetaKey<Boolean> = MetaKey("hidden", Boolean::class.java)

    /** True when the node should span the available width. */
    @JvmField
    val FULL_WIDTH: MetaKey<Boolean> = MetaKey("fullWidth", Boolean::class.java)

    /** True when the node's label should be omitted. */
    @JvmField
    val HIDE_LABEL: MetaKey<Boolean> = MetaKey("hideLabel", Boolean::class.java)

    /**
     * Takes an array or iterable only if every element is a String. One non-string element rejects
     * the whole value with null rather than being dropped. An empty collection yields an empty
     * list.
     */
    private fun stringList(value: Any): List<String>? {
        val values = when (value) {
            is Array<*> -> value.asList()
            is Iterable<*> -> value.toList()
            else -> return null
        }
        return if (values.all { it is String }) {
            @Suppress("UNCHECKED_CAST")
            values as List<String>
        } else {
            null
        }
    }

    internal fun storedValue(key: MetaKey<*>, value: Any): Any {
        // Matching is by name, so any key named min, max or step is converted, not only these
        // instances.
        return when (key.name) {
            // Numeric bounds and step are stored as Float so readers see one type, e.g. Int 5 is
            // stored as 5.0f. A non-number is stored unchanged, and the Number key's read then
            // returns null for it.
            MIN.name, MAX.name, STEP.name -> (value as? Number)?.toFloat() ?: value
            else -> value
        }
    }
}
