package org.melmevik.oneconfig.internal.ui.api.settings

import java.util.function.Supplier
import org.melmevik.oneconfig.api.config.v1.MetaKeys
import org.melmevik.oneconfig.api.config.v1.Property
import org.melmevik.oneconfig.api.config.v1.get
import org.melmevik.oneconfig.internal.ui.api.shown
import org.melmevik.oneconfig.internal.ui.components.localizedString
import org.melmevik.oneconfig.internal.ui.components.settings.toNumberType

/**
 * Slider-like option whose value can either be inherited or set explicitly.
 */
internal class InheritableSliderOptionData(prop: Property<*>) : OptionData(prop) {
    /**
     * A missing or non-numeric MIN entry falls back to 0 before boundedMin. It is re-read on every
     * access, so metadata changes show up.
     */
    val min get() = prop[MetaKeys.MIN].let { boundedMin(prop, it?.toFloat() ?: 0f) }
    /**
     * A missing or non-numeric MAX entry falls back to 100 before boundedMax.
     */
    val max get() = prop[MetaKeys.MAX].let { boundedMax(prop, it?.toFloat() ?: 100f) }
    /**
     * Without a numeric STEP entry the step is 0.
     */
    val step get() = prop[MetaKeys.STEP]?.toFloat() ?: 0f
    /**
     * The property holds the number itself, so its own type drives the format.
     */
    val format get() = valueFormat(prop, prop.type)
    /**
     * Returns the label for the inherit button, localized from the `inheritLabelKey` and `inheritLabel` metadata.
     * If the result is blank, the default "Inherit" is returned.
     */
    val inheritLabel: String
        get() = localizedString(prop.getMetadata("inheritLabelKey"), prop.getMetadata("inheritLabel"))
            .takeIf(String::isNotBlank) ?: "Inherit"

    /**
     * Only a Number sentinel can match in isInherited, and it is compared as Double, so an Int 5
     * matches a stored 5.0f. A non-numeric sentinel makes inherit() store null.
     */
    private val inheritSentinel: Any? get() = prop.getMetadata("inheritSentinel")

    /**
     * Returns the inherited value from the `inheritedValue` metadata.
     *
     * The metadata can either be a number, or a [Supplier] of a number. Otherwise, [min] is returned.
     */
    val inheritedValue get() = when (val v = prop.getMetadata<Any>("inheritedValue")) {
        is Number -> v.toFloat()
        is Supplier<*> -> (v.get() as? Number)?.toFloat() ?: min
        else -> min
    }
    /**
     * Returns `true` if the shown value is `null` or numerically equals the inherit sentinel. Returns `false` if no
     * sentinel is set.
     */
    val isInherited get() = shown(prop)?.let { value -> inheritSentinel?.let { sentinel -> value is Number && sentinel is Number && value.toDouble() == sentinel.toDouble() } ?: false } ?: true
    /**
     * Returns the currently shown value, which depends on [isInherited]. If inherited, the
     * [inherited value][inheritedValue] is returned. Else, the value of the property is returned. If the value is not a
     * [Number], [inherited value][inheritedValue] is returned.
     */
    val shownValue get() = if (isInherited) inheritedValue else (shown(prop) as? Number)?.toFloat() ?: inheritedValue

    /**
     * Sets the value of the property.
     */
    fun set(value: Float) = (prop as Property<Any>).set(value.toNumberType(prop.type))

    /**
     * Sets the value of the property to the inherit sentinel, converted to [the property type][Property.type].
     * If the sentinel is not a number, the value is set to `null`.
     */
    fun inherit() = (prop as Property<Any?>).set((inheritSentinel as? Number)?.toFloat()?.toNumberType(prop.type))
}
