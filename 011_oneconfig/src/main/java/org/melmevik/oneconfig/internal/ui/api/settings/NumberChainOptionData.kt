package org.melmevik.oneconfig.internal.ui.api.settings

import org.melmevik.oneconfig.api.config.v1.MetaKeys
import org.melmevik.oneconfig.api.config.v1.Property
import org.melmevik.oneconfig.api.config.v1.get
import org.melmevik.oneconfig.internal.ui.components.localizedString

/**
 * An ordered chain of numbers (each at least the one before it) within [min]..[max]; the first [lockedLeading]
 * entries can't be moved or removed.
 */
class NumberChainOptionData(prop: Property<*>) : ListOptionData(prop) {
    val min: Float get() = prop[MetaKeys.MIN]?.toFloat() ?: 0f
    val max: Float get() = prop[MetaKeys.MAX]?.toFloat() ?: 100f
    private val step: Float get() = prop[MetaKeys.STEP]?.toFloat() ?: 0f
    val unit: String?
        get() = localizedString(prop.getMetadata("unitKey"), prop[MetaKeys.UNIT]).takeIf { it.isNotBlank() }
    val lockedLeading: Int get() = (prop.getMetadata<Any?>("lockedLeading") as? Number)?.toInt() ?: 0

    private val elementType: Class<*> get() = numericElementType(this, min, max, step)

    /** How a value is shown: as the element type formats it, with the unit. */
    fun label(value: Float): String {
        val text = valueFormat(prop, elementType)?.invoke(value) ?: value.toString()
        return unit?.let { "$text $it" } ?: text
    }

    /** The value a new entry gets: one step (or 1) past the last, within [max]. */
    fun nextValue(values: List<Float>): Float {
        val last = values.lastOrNull() ?: return min
        return (last + if (step > 0f) step else 1f).withinBounds(min, max)
    }

    fun read(): List<Number> = elements().filterIsInstance<Number>()

    fun write(values: List<Float>) {
        val type = elementType
        elements = values.sorted().map { it.withinBounds(min, max).roundedTo(type) }
    }
}
