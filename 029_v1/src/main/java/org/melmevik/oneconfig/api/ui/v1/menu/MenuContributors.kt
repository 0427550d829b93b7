package org.melmevik.oneconfig.api.ui.v1.menu

import org.apache.logging.log4j.LogManager
import org.apache.logging.log4j.Logger
import org.melmevik.compose.render.PolyColor
import org.melmevik.design.ui.components.MenuEntry
import org.melmevik.design.ui.components.MenuSeparator
import org.melmevik.oneconfig.api.config.v1.Property
import org.melmevik.oneconfig.api.config.v1.serialize.ObjectSerializer
import org.melmevik.oneconfig.api.ui.v1.OptionWidgets
import org.melmevik.oneconfig.utils.v1.WrappingUtils
import kotlin.jvm.javaObjectType
import kotlin.jvm.kotlin

/** Runs every contributor and joins the results in registration order, dividing the lists with a separator. */
internal fun <T> collectEntries(contributors: List<(T) -> List<MenuEntry>>, target: T): List<MenuEntry> {
    val entries = mutableListOf<MenuEntry>()
    for (contributor in contributors) {
        // A contributor that throws is logged and skipped, so one failing contributor never drops
        // the entries of the others.
        val contributed = try {
            contributor(target)
        } catch (t: Throwable) {
            CONTRIBUTOR_LOGGER.warn("A menu contributor failed for {}", target, t)
            continue
        }
        if (contributed.isEmpty()) continue
        // Separators go only between non-empty groups, never first or last. For example, groups
        // [A], [] and [B, C] give A, separator, B, C.
        if (entries.isNotEmpty()) entries.add(MenuSeparator)
        entries.addAll(contributed)
    }
    return entries
}

/**
 * String round-trip for a value type, or null when the type has no obvious string form, in which case the built-in
 * value entries are omitted.
 */
internal fun codecFor(type: Class<*>?): ValueCodec? {
    if (type == null) return null
    if (type.isEnum) {
        // A null constant array gives no codec. Parsing trims the text and matches constant names
        // ignoring case, returning null when no name matches.
        val constants = type.enumConstants ?: return null
        return ValueCodec({ (it as Enum<*>).name }, { text ->
            val wanted = text.trim()
            constants.firstOrNull { (it as Enum<*>).name.equals(wanted, ignoreCase = true) }
        })
    }
    // Mapping to the boxed class lets the primitive and boxed forms of a type hit the same branch.
    return when (type.kotlin.javaObjectType) {
        // Accepts `true`/`false`, `on`/`off`, `yes`/`no` and `1`/`0`, case-insensitively: anything else is rejected.
        Boolean::class.javaObjectType -> ValueCodec({ it.toString() }, { text ->
            when (text.trim().lowercase()) {
                "true", "on", "yes", "1" -> true
                "false", "off", "no", "0" -> false
                else -> null
            }
        })
        Int::class.javaObjectType -> ValueCodec({ it.toString() }, { it.trim().toIntOrNull() })
        Long::class.javaObjectType -> ValueCodec({ it.toString() }, { it.trim().toLongOrNull() })
        Short::class.javaObjectType -> ValueCodec({ it.toString() }, { it.trim().toShortOrNull() })
        Byte::class.javaObjectType -> ValueCodec({ it.toString() }, { it.trim().toByteOrNull() })
        // NaN and the infinities are rejected.
        Float::class.javaObjectType -> ValueCodec({ it.toString() }, { text ->
            text.trim().toFloatOrNull()?.takeIf { it.isFinite() }
        })
        Double::class.javaObjectType -> ValueCodec({ it.toString() }, { text ->
            text.trim().toDoubleOrNull()?.takeIf { it.isFinite() }
        })
        // Unlike the other types, the text is taken as it is, without trimming.
        String::class.javaObjectType -> ValueCodec({ it as String }, { it })
        else -> null
    }
}

/** `#RRGGBB` when opaque, `#AARRGGBB` when the color carries alpha. */
internal fun colorHex(color: PolyColor): String {
    val argb = color.rawArgb
    // 0xFF112233 gives "#112233" and 0x80112233 gives "#80112233". The mask keeps the alpha form
    // at exactly eight digits.
    return if (argb ushr 24 == 0xFF) "#%06X".format(argb and 0xFFFFFF) else "#%08X".format(argb.toLong() and 0xFFFFFFFFL)
}

/** Parses a hex color, or null when the text is not one. */
internal fun parseColor(text: String): PolyColor? = runCatching { PolyColor.hex(text.trim()) }.getOrNull()

/** Sets the value and refreshes the option's widget. */
internal fun writeValue(property: Property<*>, value: Any) {
    // The cast is unchecked, so the value must already be of the property's type.
    @Suppress("UNCHECKED_CAST")
    (property as Property<Any?>).set(value)
    OptionWidgets.refresh(property)
}

/** Whether [resetToDefault] would restore anything for this property, following its linked `resetWith` properties. */
internal fun hasDefault(property: Property<*>, seen: MutableSet<Property<*>>): Boolean {
    // The seen set stops cycles among resetWith links; a property already visited counts as having
    // no default.
    if (!seen.add(property)) return false
    if (property.getMetadata<Any?>("default") != null) return true
    return (property.getMetadata("resetWith") as Collection<*>?)
        ?.any { hasDefault(it as Property<*>, seen) }
        ?: false
}

/**
 * Restores [property] to its `default` metadata value, cascading into every property listed in its `resetWith`
 * metadata.
 */
internal fun resetToDefault(property: Property<*>, seen: MutableSet<Property<*>> = HashSet()) {
    // The seen set makes each property in a resetWith cycle reset at most once.
    if (!seen.add(property)) return
    val default = property.getMetadata<Any?>("default")
    if (default != null) {
        @Suppress("UNCHECKED_CAST")
        (property as Property<Any?>).setReferential(copyOf(default))
    }
    val linked = property.getMetadata("resetWith") as Collection<*>?
    linked?.forEach { resetToDefault(it as Property<*>, seen) }
    // The widget is refreshed only when something was restored or cascaded.
    if (default != null || linked != null) OptionWidgets.refresh(property)
}

/**
 * Independent copy of a property value; values that cannot be copied fall back to the value itself.
 */
private fun copyOf(value: Any): Any? = when {
    // A value that no branch can copy, including a failed or non-map serializer round trip, is
    // returned itself and so stays shared.
    WrappingUtils.isSimpleClass(value.javaClass) -> value
    value is PolyColor -> PolyColor(value.rawArgb, value.chroma, value.chromaSpeed).also {
        it.gradientEnabled = value.gradientEnabled
        it.gradientArgb = value.gradientArgb
    }
    value.javaClass.isArray ->
        java.lang.reflect.Array.newInstance(value.javaClass.componentType, java.lang.reflect.Array.getLength(value))
            .also { System.arraycopy(value, 0, it, 0, java.lang.reflect.Array.getLength(value)) }

    // Collections and arrays are copied shallowly: their elements stay shared with the original.
    value is List<*> -> ArrayList(value)
    value is Set<*> -> LinkedHashSet(value)
    value is Map<*, *> -> LinkedHashMap(value)
    else -> runCatching {
        (ObjectSerializer.INSTANCE.serialize(value, false, false) as? Map<*, Any?>)
            ?.let { ObjectSerializer.INSTANCE.deserialize(it) }
    }.getOrNull() ?: value
}

private val CONTRIBUTOR_LOGGER: Logger = LogManager.getLogger("OneConfig/MenuContributors")
