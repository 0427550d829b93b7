/*
 * Keeps the old components API compiling with a composable that has the legacy signature and
 * renders through design-ui's NumberField. Every argument is passed through unchanged by name,
 * including a null range, format, callbacks and liveValue. So clamping, stepping, scrubbing and
 * formatting all behave as design-ui defines them. The only translation is the old ControlSize,
 * which is mapped with toKit(). The function is a single call expression returning Unit, so it
 * adds no layout node or state of its own around the design-ui field.
 */
package org.melmevik.oneconfig.api.ui.v1.components

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi
import org.melmevik.oneconfig.api.ui.v1.internal.compat.toKit

/**
 * Used only as the default for width. The forwarding call names every parameter, so design-ui's
 * own defaults never take effect here. A caller who omits width gets 87 dp from this value.
 * Likewise, every other omitted argument takes the default declared in this signature, such as
 * step 1f, decimals 0, roundToDecimals true and commitOnType true.
 */
private val NUMBER_FIELD_WIDTH = 87.dp

/**
 * A numeric input field, [NUMBER_FIELD_WIDTH] wide by default. Forwards everything to
 * `org.melmevik.design.ui.components.NumberField`, converting [size] to the design-ui type.
 */
@ExperimentalOneConfigUiApi
@Composable
@Deprecated("Moved to design-ui as org.melmevik.design.ui.components.NumberField. This will be removed in a later release.", ReplaceWith("NumberField(value = value, onValueChange = onValueChange, modifier = modifier, range = range, step = step, decimals = decimals, roundToDecimals = roundToDecimals, unit = unit, format = format, enabled = enabled, size = size, label = label, interactionSource = interactionSource, invalid = invalid, leading = leading, scrub = scrub, width = width, stepRange = stepRange, onScrubStart = onScrubStart, onEditEnd = onEditEnd, fractionDigits = fractionDigits, liveValue = liveValue, commitOnType = commitOnType, fontSize = fontSize)", "org.melmevik.design.ui.components.NumberField"))
public fun NumberField(
    value: Float,
    onValueChange: (Float) -> Unit,
    modifier: Modifier = Modifier,
    range: ClosedFloatingPointRange<Float>? = null,
    step: Float = 1f,
    decimals: Int = 0,
    roundToDecimals: Boolean = true,
    unit: String? = null,
    format: ((Float) -> String)? = null,
    enabled: Boolean = true,
    size: ControlSize = ControlSize.Regular,
    label: String? = null,
    interactionSource: MutableInteractionSource? = null,
    invalid: Boolean = false,
    leading: (@Composable () -> Unit)? = null,
    scrub: Boolean = false,
    width: Dp = NUMBER_FIELD_WIDTH,
    stepRange: ClosedFloatingPointRange<Float>? = null,
    onScrubStart: (() -> Unit)? = null,
    onEditEnd: (() -> Unit)? = null,
    fractionDigits: Int? = null,
    liveValue: (() -> Float)? = null,
    commitOnType: Boolean = true,
    fontSize: TextUnit = TextUnit.Unspecified,
): Unit = org.melmevik.design.ui.components.NumberField(
    value = value,
    onValueChange = onValueChange,
    modifier = modifier,
    range = range,
    step = step,
    decimals = decimals,
    roundToDecimals = roundToDecimals,
    unit = unit,
    format = format,
    enabled = enabled,
    size = size.toKit(),
    label = label,
    interactionSource = interactionSource,
    invalid = invalid,
    leading = leading,
    scrub = scrub,
    width = width,
    stepRange = stepRange,
    onScrubStart = onScrubStart,
    onEditEnd = onEditEnd,
    fractionDigits = fractionDigits,
    liveValue = liveValue,
    commitOnType = commitOnType,
    fontSize = fontSize,
)
