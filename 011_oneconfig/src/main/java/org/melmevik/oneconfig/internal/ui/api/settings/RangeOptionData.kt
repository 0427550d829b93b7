package org.melmevik.oneconfig.internal.ui.api.settings

import org.melmevik.oneconfig.api.config.v1.MetaKeys
import org.melmevik.oneconfig.api.config.v1.Property
import org.melmevik.oneconfig.api.config.v1.get
import org.melmevik.oneconfig.internal.ui.api.shown

/** A range held as two numbers (a list or array of two), shown as a two-thumb slider or two number fields. */
class RangeOptionData(prop: Property<*>, val style: Style) : OptionData(prop) {
    enum class Style { Slider, Spinner }

    val min: Float get() = boundedMin(prop, prop[MetaKeys.MIN]?.toFloat() ?: 0f)
    val max: Float get() = boundedMax(prop, prop[MetaKeys.MAX]?.toFloat() ?: 100f)
    val step: Float get() = prop[MetaKeys.STEP]?.toFloat() ?: 0f
    val format: ((Float) -> String)? get() = valueFormat(prop, elementType)

    private val elementType: Class<*>
        get() = prop.type.componentType ?: (values()?.firstOrNull()?.javaClass ?: Float::class.javaObjectType)

    private fun values(): List<Number>? = when (val value = shown(prop)) {
        is FloatArray -> value.toList()
        is IntArray -> value.toList()
        is DoubleArray -> value.toList()
        is LongArray -> value.toList()
        is Array<*> -> value.filterIsInstance<Number>()
        is Iterable<*> -> value.filterIsInstance<Number>()
        else -> null
    }

    /** The stored range, its ends in order; null when the value holds no two numbers. */
    fun read(): Pair<Float, Float>? {
        val values = values() ?: return null
        if (values.size < 2) return null
        val a = values[0].toFloat().withinBounds(min, max)
        val b = values[1].toFloat().withinBounds(min, max)
        return minOf(a, b) to maxOf(a, b)
    }

    /** Stores the range [a]..[b] (in order) in the property's own shape. */
    fun write(a: Float, b: Float) {
        val low = minOf(a, b).roundedTo(elementType)
        val high = maxOf(a, b).roundedTo(elementType)
        val value: Any = when (prop.type) {
            FloatArray::class.java -> floatArrayOf(low.toFloat(), high.toFloat())
            IntArray::class.java -> intArrayOf(low.toInt(), high.toInt())
            DoubleArray::class.java -> doubleArrayOf(low.toDouble(), high.toDouble())
            LongArray::class.java -> longArrayOf(low.toLong(), high.toLong())
            else -> if (prop.type.isArray) {
                (java.lang.reflect.Array.newInstance(prop.type.componentType, 2) as Array<Any?>).also { it[0] = low; it[1] = high }
            } else {
                arrayListOf(low, high)
            }
        }
        prop.setAs(value)
    }
}
