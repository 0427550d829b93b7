package org.melmevik.oneconfig.internal.ui.api.settings

import org.melmevik.oneconfig.api.config.v1.MetaKeys
import org.melmevik.oneconfig.api.config.v1.Property
import org.melmevik.oneconfig.api.config.v1.get
import org.melmevik.oneconfig.internal.ui.components.settings.toNumberType
import kotlin.math.roundToLong

/*
 * Metadata readers the option data classes share: choice labels and values, file filters, and the number
 * bounds, types and formats of numeric options.
 */

private fun asList(value: Any?): List<Any?>? = when (value) {
    is Array<*> -> value.asList()
    is Iterable<*> -> value.toList()
    else -> null
}

private fun enumConstants(prop: Property<*>): Array<out Any>? =
    (if (prop.type.isEnum) prop.type else prop.type.superclass?.takeIf { it.isEnum })?.enumConstants

/** The labels of a choice option: its "optionLabels", else its "options", else the enum constants' names. */
fun optionLabels(prop: Property<*>): List<Any>? {
    prop[MetaKeys.LABELS]?.let { return it }
    asList(prop.getMetadata<Any?>(MetaKeys.OPTIONS.name))?.let { options -> return options.map { it ?: "" } }
    return enumConstants(prop)?.map { (it as Enum<*>).name }
}

/** The values a choice option stores, in label order: its "optionValues", else the enum constants; null for an index. */
fun optionValues(prop: Property<*>): List<Any>? {
    asList(prop.getMetadata<Any?>("optionValues"))?.let { values -> return values.map { it ?: "" } }
    return enumConstants(prop)?.toList()
}

/** The label of each option value of a list option ("options" paired with "optionLabels"). */
fun optionLabelMap(prop: Property<*>): Map<String, Any> {
    val options = asList(prop.getMetadata<Any?>(MetaKeys.OPTIONS.name)) ?: return emptyMap()
    val labels = prop[MetaKeys.LABELS] ?: return emptyMap()
    return options.zip(labels).associate { (option, label) -> option.toString() to label }
}

/** The file types of a file option as patterns ("json" and ".json" become "*.json"); none for a folder. */
fun filterPatterns(prop: Property<*>, directory: Boolean): Array<String> {
    if (directory) return emptyArray()
    val types = asList(prop.getMetadata<Any?>("types")) ?: return emptyArray()
    return types.mapNotNull { raw ->
        val type = raw?.toString()?.trim().orEmpty()
        when {
            type.isEmpty() -> null
            type.startsWith("*.") || type == "*" -> type
            type.startsWith(".") -> "*$type"
            else -> "*.$type"
        }
    }.toTypedArray()
}

private fun integralRange(type: Class<*>): LongRange? = when (type) {
    Byte::class.javaPrimitiveType, Byte::class.javaObjectType -> Byte.MIN_VALUE.toLong()..Byte.MAX_VALUE.toLong()
    Short::class.javaPrimitiveType, Short::class.javaObjectType -> Short.MIN_VALUE.toLong()..Short.MAX_VALUE.toLong()
    Int::class.javaPrimitiveType, Int::class.javaObjectType -> Int.MIN_VALUE.toLong()..Int.MAX_VALUE.toLong()
    Long::class.javaPrimitiveType, Long::class.javaObjectType -> Long.MIN_VALUE..Long.MAX_VALUE
    else -> null
}

/** [min] raised to the lowest value the property's number type holds. */
fun boundedMin(prop: Property<*>, min: Float): Float =
    integralRange(prop.type)?.let { maxOf(min, it.first.toFloat()) } ?: min

/** [max] lowered to the highest value the property's number type holds. */
fun boundedMax(prop: Property<*>, max: Float): Float =
    integralRange(prop.type)?.let { minOf(max, it.last.toFloat()) } ?: max

/** How a value of [type] is shown: whole numbers for integral types, else the field's own format. */
fun valueFormat(prop: Property<*>, type: Class<*>): ((Float) -> String)? {
    prop.getMetadata<String?>("format")?.let { pattern -> return { value -> String.format(pattern, value) } }
    return if (integralRange(type) != null) ({ value -> value.roundToLong().toString() }) else null
}

/** The number type of a numeric list's elements: that of its first element, else Int for whole bounds and steps. */
fun numericElementType(data: ListOptionData, min: Float, max: Float, step: Float): Class<*> {
    data.elements().firstOrNull { it is Number }?.let { return it.javaClass }
    val component = data.prop.type.componentType
    if (component != null && (component.isPrimitive || Number::class.java.isAssignableFrom(component))) return component
    val whole = listOf(min, max, step).all { it == it.toLong().toFloat() }
    return if (whole && step > 0f) Int::class.javaObjectType else Float::class.javaObjectType
}

fun Float.withinBounds(min: Float, max: Float): Float = coerceIn(min, maxOf(min, max))

/** This value in [type], rounded where the type is integral. */
fun Float.roundedTo(type: Class<*>): Number = toNumberType(type)
