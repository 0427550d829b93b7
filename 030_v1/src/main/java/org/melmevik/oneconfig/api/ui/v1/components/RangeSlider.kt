package org.melmevik.oneconfig.api.ui.v1.components

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import org.melmevik.design.ui.components.RangeSlider as KitRangeSlider
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi
import org.melmevik.oneconfig.api.ui.v1.internal.compat.toKit

/**
 * Renders a customizable range slider.
 *
 * @param start Current start value of the slider.
 * @param end Current end value of the slider.
 * @param onValueChange Lambda to be invoked when the slider handle has started a move action, receiving the next start and end values
 * as [Float]s.
 * @param range Values that control the boundaries of the slider.
 * @param label A label to be displayed above the slider. Set to `null` to disable.
 * @param valueText A function that converts a given value into a human-readable [String] representation.
 * @param onValueChangeFinished Lambda to be invoked when the slider has been released, e.g. to commit changes.
 * @param size [ControlSize] of the slider.
 * @param keyStep Amount to step by when a key command is pressed. Set to `0` to disable.
 * @param contentDescription Text description of the content of the slider, used by accessibility services.
 * @param valueDescription A function that converts a given value into a human-readable description for accessibility purposes.
 */
@Deprecated(
    message = "Moved to design-ui as org.melmevik.design.ui.components.RangeSlider. This will be removed in a later release.",
    replaceWith = ReplaceWith(
        "RangeSlider(start = start, end = end, onValueChange = onValueChange, modifier = modifier, range = range, step = step, enabled = enabled, label = label, valueText = valueText, interactionSource = interactionSource, onValueChangeFinished = onValueChangeFinished, size = size, keyStep = keyStep, contentDescription = contentDescription, valueDescription = valueDescription, trackColor = trackColor, sound = sound)",
        imports = ["org.melmevik.design.ui.components.RangeSlider"],
    ),
)
/**
 * Arguments go to the design-ui slider by position, so their order must match its parameter order.
 * Size and sound are converted to design-ui types first. A null sound stays null rather than
 * falling back to the SliderTick default.
 */
@Composable
@ExperimentalOneConfigUiApi
fun RangeSlider(
    start: Float,
    end: Float,
    onValueChange: (start: Float, end: Float) -> Unit,
    modifier: Modifier = Modifier,
    range: ClosedFloatingPointRange<Float> = 0f..1f,
    step: Float = 0f,
    enabled: Boolean = true,
    label: String? = null,
    valueText: ((Float) -> String)? = null,
    interactionSource: MutableInteractionSource? = null,
    onValueChangeFinished: (() -> Unit)? = null,
    size: ControlSize = SliderDefaults.size,
    keyStep: Float = 0f,
    contentDescription: String? = null,
    valueDescription: ((Float) -> String)? = null,
    trackColor: Color = Color.Unspecified,
    sound: UiSound? = UiSound.SliderTick,
) = KitRangeSlider(
    start,
    end,
    onValueChange,
    modifier,
    range,
    step,
    enabled,
    label,
    valueText,
    interactionSource,
    onValueChangeFinished,
    size.toKit(),
    keyStep,
    contentDescription,
    valueDescription,
    trackColor,
    sound?.toKit(),
)
