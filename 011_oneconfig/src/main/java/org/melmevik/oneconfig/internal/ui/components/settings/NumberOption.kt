package org.melmevik.oneconfig.internal.ui.components.settings

import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.input.OffsetMapping
import androidx.compose.ui.text.input.TransformedText
import androidx.compose.ui.text.input.VisualTransformation
import java.math.BigDecimal
import java.util.Locale
import kotlin.math.max
import kotlin.math.roundToInt
import kotlin.ranges.coerceIn
import org.melmevik.design.ui.components.ControlSize
import org.melmevik.design.ui.components.NumberField
import org.melmevik.design.ui.internal.themes.LocalTheme
import org.melmevik.oneconfig.internal.ui.api.settings.NumberOptionData
import org.melmevik.oneconfig.internal.ui.api.shown

/**
 * Converts a [Float] to the property's boxed numeric type. Types that aren't integral,
 * `Double` or `Float` keep the [Float].
 */
internal fun Float.toNumberType(type: Class<*>): Number = when (type) {
    Int::class.java, java.lang.Integer::class.java -> toInt()
    Long::class.java, java.lang.Long::class.java -> toLong()
    Double::class.java, java.lang.Double::class.java -> toDouble()
    // Goes through Int because the value is narrowed bit-wise after that, so out-of-range values
    // wrap: 40000f becomes 40000, then -25536 as a Short.
    Short::class.java, java.lang.Short::class.java -> toInt().toShort()
    Byte::class.java, java.lang.Byte::class.java -> toInt().toByte()
    else -> this
}

/** Whether the property type stores whole numbers, so a [NumberField] can keep whole-number values. */
internal fun isIntegralType(type: Class<*>): Boolean = when (type) {
    Int::class.java, java.lang.Integer::class.java, Long::class.java, java.lang.Long::class.java,
    Short::class.java, java.lang.Short::class.java, Byte::class.java, java.lang.Byte::class.java -> true

    else -> false
}

/**
 * The up/down-spinner step a number option should use. A set step is used as is, except that for
 * integer fields it is rounded and at least `1`. An unset (`0`) step becomes `1` when both bounds
 * are whole numbers and `0.1` otherwise.
 */
internal fun spinnerStep(step: Float, min: Float, max: Float, integral: Boolean = false): Float = when {
    // For example, a step of 2.6 becomes 3, and 0.4 rounds to 0 and is raised to 1.
    integral && step > 0f -> max(1f, step.roundToInt().toFloat())
    step > 0f -> step
    // A negative step counts as unset too. For example, bounds 0..10 give 1 and 0..2.5 give 0.1.
    min == min.roundToInt().toFloat() && max == max.roundToInt().toFloat() -> 1f
    else -> 0.1f
}

/**
 * Formats a spinner value. Whole values show without a decimal; fractional values keep at least
 * two decimals, or as many as the [step] has.
 */
internal fun formatSpinnerValue(value: Float, step: Float = 0f): String {
    if (value == value.toLong().toFloat()) return value.toLong().toString()
    // The step's decimal string is used, not its binary value, so 0.125f gives a scale of 3
    // ("%.3f"), while 0.5f gives 1 and is raised to 2.
    val decimals = max(2, if (step > 0f) BigDecimal(step.toString()).stripTrailingZeros().scale() else 0)
    // Locale.ROOT keeps the decimal separator a dot whatever the default locale is.
    return String.format(Locale.ROOT, "%.${decimals}f", value)
}

@Composable
fun NumberOption(data: NumberOptionData) = NumberOption(data, true)

@Composable
fun NumberOption(data: NumberOptionData, enabled: Boolean) {
    val integral = isIntegralType(data.prop.type)
    val step = remember(data.step, data.min, data.max) { spinnerStep(data.step, data.min, data.max, integral) }
    // Keyed on the property so switching properties reloads the value. coerceIn needs min <= max,
    // and a null shown value falls back to min.
    var value by remember(data.prop) {
        mutableStateOf(
            data.numProp
                .shown()
                ?.toFloat()
                ?.coerceIn(data.min, data.max) ?: data.min
        )
    }

    NumberField(
        value = value,
        onValueChange = {
            value = it
            data.numProp.set(it.toNumberType(data.prop.type))
        },
        modifier = Modifier.height(OptionControlHeight),
        range = data.min..data.max,
        step = step,
        decimals = if (integral) 0 else 2,
        unit = data.unit,
        format = data.format,
        enabled = enabled,
        size = ControlSize.Compact,
    )
}

/**
 * Returns a [VisualTransformation] that displays [unit] as a dim suffix after every
 * typed number. The committed text stays a bare number.
 */
@Composable
fun rememberUnitSuffix(unit: String?): VisualTransformation {
    val suffixColor = LocalTheme.current.textColorSecondary
    return remember(unit, suffixColor) {
        if (unit == null) {
            VisualTransformation.None
        } else {
            VisualTransformation { rawText ->
                val displayed =
                    AnnotatedString.Builder(rawText).apply {
                        pushStyle(SpanStyle(color = suffixColor))
                        append(unit)
                        pop()
                    }.toAnnotatedString()
                // The suffix only follows the typed text, so offsets map one to one up to its end.
                TransformedText(displayed, object : OffsetMapping {
                    override fun originalToTransformed(offset: Int): Int = offset

                    // Offsets inside the suffix map to the end of the number, so the caret never
                    // lands in the unit.
                    override fun transformedToOriginal(offset: Int): Int = offset.coerceAtMost(rawText.length)
                })
            }
        }
    }
}
