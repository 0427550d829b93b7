package org.melmevik.oneconfig.internal.ui.api.settings

import org.melmevik.oneconfig.api.config.v1.MetaKeys
import org.melmevik.oneconfig.api.config.v1.Property
import org.melmevik.oneconfig.api.config.v1.get

/** A list of numbers, each edited with a number field ([Style.Spinner]) or a slider. */
class NumberListOptionData(prop: Property<*>, val style: Style) : ListOptionData(prop) {
    enum class Style { Spinner, Slider }

    val min: Float get() = prop[MetaKeys.MIN]?.toFloat() ?: 0f
    val max: Float get() = prop[MetaKeys.MAX]?.toFloat() ?: 100f
    val step: Float get() = prop[MetaKeys.STEP]?.toFloat() ?: 0f
    val elementType: Class<*> get() = numericElementType(this, min, max, step)
    val format: ((Float) -> String)? get() = valueFormat(prop, elementType)

    /** The elements as floats within [min]..[max]; a non-number becomes [min]. */
    fun floats(): List<Float> {
        val min = min
        val max = max
        return elements().map { ((it as? Number)?.toFloat() ?: min).withinBounds(min, max) }
    }
}
