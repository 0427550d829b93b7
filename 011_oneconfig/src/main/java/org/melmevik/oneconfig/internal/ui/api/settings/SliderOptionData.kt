package org.melmevik.oneconfig.internal.ui.api.settings

import org.melmevik.oneconfig.api.config.v1.MetaKeys
import org.melmevik.oneconfig.api.config.v1.Property
import org.melmevik.oneconfig.api.config.v1.get

/** A number shown as a slider between [min] and [max] (0 and 100 when the option names none). */
class SliderOptionData(prop: Property<*>) : OptionData(prop) {
    val min: Float get() = boundedMin(prop, prop[MetaKeys.MIN]?.toFloat() ?: 0f)
    val max: Float get() = boundedMax(prop, prop[MetaKeys.MAX]?.toFloat() ?: 100f)
    /** 0 means no step. */
    val step: Float get() = prop[MetaKeys.STEP]?.toFloat() ?: 0f
    val format: ((Float) -> String)? get() = valueFormat(prop, prop.type)

    @Suppress("UNCHECKED_CAST")
    val numProp: Property<Number> get() = prop as Property<Number>
}
