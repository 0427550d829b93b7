package org.melmevik.oneconfig.internal.ui.components.settings

import java.util.Locale
import java.util.Objects
import kotlin.math.round
import org.melmevik.compose.render.PolyColor
import org.melmevik.oneconfig.api.config.v1.MetaKeys
import org.melmevik.oneconfig.api.config.v1.Property
import org.melmevik.oneconfig.api.config.v1.Visualizer
import org.melmevik.oneconfig.api.config.v1.get
import org.melmevik.oneconfig.api.ui.v1.keybind.OneConfigKeybind
import org.melmevik.oneconfig.internal.ui.api.settings.DropdownOptionData
import org.melmevik.oneconfig.internal.ui.api.settings.RadioButtonOptionData
import org.melmevik.oneconfig.internal.ui.components.translated

private const val MAX_TEXT_DEFAULT_LENGTH = 24

/**
 * Whether a property's current value differs from its declared default, i.e. whether it has been
 * changed from the config default. Keybind values are always treated as unchanged.
 */
internal fun optionDiffersFromDefault(prop: Property<*>): Boolean {
    // A getter that throws is treated as a null current value rather than failing the check.
    val current = runCatching { prop.get() }.getOrNull()
    if (current is OneConfigKeybind) return false
    val default = prop.getMetadata<Any?>("default")
    if (default == null) {
        // Without a "default" entry, a property marked "defaultNull" counts as changed once it
        // holds a value (void-typed properties never do).
        val hasDefaultNull = prop.getMetadata<Any?>("defaultNull") == true
        return hasDefaultNull && current != null && prop.type != Void.TYPE && prop.type != Void::class.java
    }
    // A null result means the values can't be compared, and only a definite false counts as
    // changed, so incomparable values show as unchanged.
    return sameValue(current, default) == false
}

/**
 * Value equality tolerant of the types a [Property] actually holds: [PolyColor], numbers across
 * boxed types, primitive arrays, and collections of simple values. Returns `null` when the values
 * can't be compared safely.
 */
private fun sameValue(a: Any?, b: Any?): Boolean? {
    if (a === b) return true
    if (a == null || b == null) return false
    if (a is PolyColor && b is PolyColor) {
        // The gradient colour only matters while the gradient is enabled.
        return a.rawArgb == b.rawArgb && a.chroma == b.chroma && a.chromaSpeed == b.chromaSpeed &&
            a.gradientEnabled == b.gradientEnabled &&
            (!a.gradientEnabled || a.gradientArgb == b.gradientArgb)
    }
    // Boxed numbers compare as doubles, so Int 1 and Double 1.0 are equal.
    if (a is Number && b is Number) return a.toDouble() == b.toDouble()
    if (a is Boolean || a is String || a is Char || a is Enum<*>) return a == b
    if (a.javaClass.isArray && b.javaClass.isArray) {
        val componentType = a.javaClass.componentType
        // Object arrays can't be compared reliably, so they report incomparable rather than
        // unequal.
        return if (componentType.isPrimitive) Objects.deepEquals(a, b) else null
    }
    if (a is Collection<*> && b is Collection<*>) {
        val allSimple = (a + b).all { isSimple(it) }
        return if (allSimple) a == b else null
    }
    return null
}

/** Whether a value is null or a type with reliable structural equality. */
private fun isSimple(value: Any?): Boolean =
    value == null || value is Number || value is Boolean || value is String || value is Char || value is Enum<*>

/**
 * The human-readable label of a property's declared default, or `null` when no concise label can
 * be derived (e.g. blank or long strings and structured values). Dropdown/radio defaults show their option label.
 */
internal fun optionDefaultLabel(prop: Property<*>): String? {
    val default = prop.getMetadata<Any?>("default") ?: return null
    if (default is OneConfigKeybind) return null

    choiceLabel(prop, default)?.let { return it }

    return when (default) {
        is Boolean -> if (default) translated("oneconfig.control.on", "On") else translated("oneconfig.control.off", "Off")
        is PolyColor -> colorHex(default)
        is Number -> if (default is Float || default is Double) formatDecimal(default.toDouble()) else default.toString()
        is Enum<*> -> default.toString()
        is String -> default.takeIf { it.isNotBlank() && it.length <= MAX_TEXT_DEFAULT_LENGTH }
        else -> null
    }
}

/** The option label of a dropdown/radio default value, or the enum name when no option label matches. */
private fun choiceLabel(prop: Property<*>, value: Any): String? {
    val options = when {
        isVisualizedBy(prop, Visualizer.DropdownVisualizer::class.java) -> DropdownOptionData(prop).options
        isVisualizedBy(prop, Visualizer.RadioVisualizer::class.java) -> RadioButtonOptionData(prop).options
        else -> return null
    }.orEmpty()
    // Enum-typed options resolve by enum identity; otherwise the value is stored as the label
    // itself (or the option position for numeric/mapped options).
    val enumClass = when {
        prop.type.isEnum -> prop.type
        // Enum constants with bodies are anonymous subclasses, so their enum class is the
        // superclass.
        prop.type.superclass?.isEnum == true -> prop.type.superclass
        else -> null
    }
    val optionValues = DropdownOptionData(prop).optionValues
    val index = when {
        // The index follows the explicit option values if present, otherwise declaration order; a
        // value that isn't found gives -1.
        enumClass != null -> (optionValues ?: enumClass.enumConstants.toList()).indexOf(value)
        value is String -> (optionValues ?: options.map { it.asPlainLabel() }).indexOf(value)
        else -> (value as? Number)?.toInt() ?: -1
    }
    // An index outside the options falls back to the enum name, or null for non-enums.
    return options.getOrNull(index)?.asPlainLabel() ?: (value as? Enum<*>)?.name
}

private fun isVisualizedBy(prop: Property<*>, visualizerType: Class<out Visualizer>): Boolean {
    // The visualizer may be stored as a class or as an instance.
    val visualizer = prop[MetaKeys.VISUALIZER] ?: return false
    return when (visualizer) {
        is Class<*> -> visualizerType.isAssignableFrom(visualizer)
        is Visualizer -> visualizerType.isInstance(visualizer)
        else -> false
    }
}

private fun formatDecimal(value: Double): String {
    // Whole values drop the decimals, e.g. 3.0 gives "3". Infinity is excluded because toLong
    // would clamp it.
    if (value == round(value) && !value.isInfinite()) return value.toLong().toString()
    // Two decimals with trailing zeros removed, e.g. 1.5 gives "1.50" and then "1.5".
    return String.format(Locale.ROOT, "%.2f", value).trimEnd('0').trimEnd('.')
}

private fun colorHex(color: PolyColor): String {
    val argb = color.rawArgb
    // Opaque colours print six digits, e.g. 0xFF336699 gives "#336699". Otherwise alpha is kept,
    // e.g. "#80336699".
    return if ((argb ushr 24) == 0xFF) String.format("#%06X", argb and 0xFFFFFF) else String.format("#%08X", argb.toLong() and 0xFFFFFFFFL)
}
