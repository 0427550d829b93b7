package org.melmevik.oneconfig.internal.ui.api.settings

import org.melmevik.oneconfig.api.config.v1.MetaKeys
import org.melmevik.oneconfig.api.config.v1.Property
import org.melmevik.oneconfig.api.config.v1.get

/**
 * List option holding ranges as consecutive start and end elements.
 */
class RangeListOptionData(
    prop: Property<*>,
    val style: RangeOptionData.Style,
) : ListOptionData(prop) {
    /**
     * A missing or non-numeric MIN entry falls back to 0 before boundedMin.
     */
    val min get() = prop[MetaKeys.MIN].let { boundedMin(prop, it?.toFloat() ?: 0f) }
    val max get() = prop[MetaKeys.MAX].let { boundedMax(prop, it?.toFloat() ?: 100f) }
    val step get() = prop[MetaKeys.STEP]?.toFloat() ?: 0f
    /**
     * Returns the element type of the list, based on the [minimum][min], [maximum][max] and [step size][step].
     */
    val elementType get() = numericElementType(this, min, max, step)
    /**
     * The property holds a list, so elements are formatted by elementType rather than prop.type.
     */
    val format get() = valueFormat(prop, elementType)
    /**
     * Returns a copy of the list of ranges.
     */
    fun ranges(): List<Pair<Float, Float>> {
        // Read once so every element uses the same bounds. Non-numeric elements become min.
        val min = min
        val max = max
        return elements()
            .map { ((it as? Number)?.toFloat() ?: min).withinBounds(min, max) }
            // the last chunk may hold only a start value; its end defaults to max
            .chunked(2) { it[0] to it.getOrElse(1) { max } }
    }

    /**
     * Replaces the list of elements with the given ranges.
     */
    fun setRanges(ranges: List<Pair<Float, Float>>) {
        // Each end is rounded to the element type, then flattened: [(1,5),(7,9)] is stored as
        // [1,5,7,9].
        val type = elementType
        setElements(ranges.flatMap { (a, b) -> listOf(a.roundedTo(type), b.roundedTo(type)) })
    }
}
