package org.melmevik.oneconfig.api.ui.v1.components

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi
import org.melmevik.oneconfig.api.ui.v1.internal.compat.toKit

/**
 * A themed horizontal slider.
 *
 * Thin facade over [org.melmevik.design.ui.components.Slider]; [size] and
 * [sound] are converted to their design-ui equivalents, everything else is
 * passed through unchanged.
 *
 * @param value the selected position within [range].
 * @param onValueChange called with the new position.
 * @param modifier applied to the slider.
 * @param range the range [value] is selected from.
 * @param step the step [value] moves by.
 * @param enabled whether the slider responds to input.
 * @param label optional label text.
 * @param valueText optional formatter for the value text.
 * @param interactionSource optional hoisted interaction source.
 * @param onValueChangeFinished called when a value change ends; default null.
 * @param size geometry preset, defaulting to [SliderDefaults.size].
 * @param keyStep per-keypress increment.
 * @param contentDescription optional accessibility label.
 * @param valueDescription optional formatter for the accessibility value.
 * @param muted whether the slider is drawn muted.
 * @param trackColor override for the track color.
 * @param sound interaction sound; `null` passes no sound.
 * @param fillColor override for the fill color.
 * @see org.melmevik.design.ui.components.Slider
 */
@Deprecated(
    message = "Moved to design-ui as org.melmevik.design.ui.components.Slider. This will be removed in a later release.",
    replaceWith = ReplaceWith(
        expression = "Slider(value = value, onValueChange = onValueChange, modifier = modifier, range = range, step = step, enabled = enabled, label = label, valueText = valueText, interactionSource = interactionSource, onValueChangeFinished = onValueChangeFinished, size = size, keyStep = keyStep, contentDescription = contentDescription, valueDescription = valueDescription, muted = muted, trackColor = trackColor, sound = sound, fillColor = fillColor)",
        imports = ["org.melmevik.design.ui.components.Slider"],
    ),
)
/**
 * Every parameter below is passed to design-ui explicitly, so these defaults, not design-ui's own,
 * decide what callers get when they omit an argument. The sound defaults to a tick; only an
 * explicit null turns sound off.
 */
@ExperimentalOneConfigUiApi
@Composable
fun Slider(
    value: Float,
    onValueChange: (Float) -> Unit,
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
    muted: Boolean = false,
    trackColor: Color = Color.Unspecified,
    sound: UiSound? = UiSound.SliderTick,
    fillColor: Color = Color.Unspecified,
) {
    // Only size and sound cross a type boundary, converted by toKit. A null sound skips conversion
    // and reaches design-ui as null. Any other sound, including the default tick, is converted
    // first. All other arguments pass through unchanged, including Color.Unspecified colours and
    // null callbacks.
    org.melmevik.design.ui.components.Slider(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier,
        range = range,
        step = step,
        enabled = enabled,
        label = label,
        valueText = valueText,
        interactionSource = interactionSource,
        onValueChangeFinished = onValueChangeFinished,
        size = size.toKit(),
        keyStep = keyStep,
        contentDescription = contentDescription,
        valueDescription = valueDescription,
        muted = muted,
        trackColor = trackColor,
        sound = sound?.let { it.toKit() },
        fillColor = fillColor,
    )
}
