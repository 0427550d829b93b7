/*
 * Renders one settings row in which a draggable track, a number spinner and a reset chip all edit
 * the same inheritable float. The local `value` drives the animated fill width and thumb position.
 * Every edit path writes through `data.set` or `data.inherit` and then bumps `revision`, which
 * forces `isInherited` and `value` to be read again from `data`. Pointer handling runs in a
 * `pointerInput` block keyed on prop, min, max and step, so a change to any of these restarts the
 * gesture loop and resets its tick state. `InheritChip` draws the reset chip, whose colours follow
 * the inherited flag and hover.
 */
package org.melmevik.oneconfig.internal.ui.components.settings

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.drag
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.math.roundToInt
import org.melmevik.oneconfig.internal.ui.api.settings.InheritableSliderOptionData
import org.melmevik.oneconfig.internal.ui.components.Text
import org.melmevik.oneconfig.internal.ui.components.onClick
import org.melmevik.oneconfig.internal.ui.components.rememberInteractionSource
import org.melmevik.oneconfig.internal.ui.sound.UiSoundEvent
import org.melmevik.oneconfig.internal.ui.sound.UiSounds
import org.melmevik.oneconfig.internal.ui.themes.accent
import org.melmevik.oneconfig.internal.ui.themes.localTheme

/**
 * A linear slider bound to an inheritable float, with a number spinner for typed input and a
 * chip that resets it to the inherited value.
 *
 * Clicking or dragging anywhere on the track sets the value at that position; both the track
 * and the spinner pass the new value to
 * [data.set][org.melmevik.oneconfig.internal.ui.api.settings.InheritableSliderOptionData.set].
 */
@Composable
fun InheritableSliderOption(data: InheritableSliderOptionData) {
    val theme = localTheme.current
    // Used only as a `remember` key. Incrementing it drops the cached `isInherited` and `value`,
    // so the next recomposition reads both again from `data`; for example, after `inherit()` the
    // track shows the inherited value.
    var revision by remember(data.prop) { mutableStateOf(0) }
    val isInherited = remember(data.prop, revision) { data.isInherited }
    // Local writes only hold until the next `revision` bump, when this is reset to whatever
    // `data.shownValue` reports.
    var value by remember(data.prop, revision) { mutableStateOf(data.shownValue) }
    val thumbSize = 19.dp
    // Stays 0 until the first layout pass; `xToValue` and the thumb offset must tolerate that.
    var trackWidthPx by remember { mutableStateOf(0f) }

    // Guards against division by zero when min equals max. With min 0, max 10 and value 2.5 the
    // fill target is 0.25, and it is clamped so out-of-range values cannot overflow the track.
    val span = (data.max - data.min).takeIf { it != 0f } ?: 1f
    val animatedFraction by animateFloatAsState(
        targetValue = ((value - data.min) / span).coerceIn(0f, 1f),
        animationSpec = spring(),
    )
    val filledColor by animateColorAsState(
        if (isInherited) theme.textColorSecondary.copy(alpha = 0.4f) else accent,
    )
    val thumbColor by animateColorAsState(
        if (isInherited) theme.controlThumbColor.copy(alpha = 0.5f) else theme.controlThumbColor,
    )

    Row(
        horizontalArrangement = Arrangement.spacedBy(16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            Modifier
                .width(localOptionWidth.current)
                .height(thumbSize)
                .onSizeChanged { trackWidthPx = it.width.toFloat() }
                .pointerInput(data.prop, data.min, data.max, data.step) {
                    val thumbPx = thumbSize.toPx()
                    // Plays a tick sound whenever the applied value changes, at most once every 70 ms.
                    var lastTickedValue = Float.NaN
                    // Starting at NaN makes the first value always count as a change, because NaN
                    // never equals anything. A change within 70 ms of the last sound still updates
                    // `lastTickedValue` but stays silent.
                    var lastTickMs = 0L

                    fun maybeTick(newValue: Float) {
                        if (newValue == lastTickedValue) return
                        lastTickedValue = newValue
                        val now = System.currentTimeMillis()
                        if (now - lastTickMs >= 70L) {
                            lastTickMs = now
                            UiSounds.play(UiSoundEvent.SLIDER_TICK)
                        }
                    }

                    // Clamps to the range first, then rounds to the nearest step counted from min.
                    // With min 0, max 1 and step 0.4, a raw value of 1 gives 2.5 steps, which
                    // `roundToInt` rounds to 3, giving 1.2; the second clamp pulls that back to 1.
                    fun snap(raw: Float): Float {
                        val clamped = raw.coerceIn(data.min, data.max)
                        return if (data.step > 0f) {
                            val snapped = data.min + (((clamped - data.min) / data.step).roundToInt() * data.step)
                            snapped.coerceIn(data.min, data.max)
                        } else {
                            clamped
                        }
                    }

                    // Map an x position (px, track coords) to a snapped value. The track inset by
                    // thumbPx/2 each side keeps the thumb fully within the track.
                    fun xToValue(x: Float): Float {
                        // Uses the same usable width as the thumb offset, so the thumb centre
                        // lands under the pointer. With a 200 px track and a 19 px thumb, usable
                        // is 181, and x = 100 maps to (100 − 9.5) / 181 = 0.5 of the range. The
                        // minimum of 1 avoids dividing by zero before layout.
                        val usable = (trackWidthPx - thumbPx).coerceAtLeast(1f)
                        val frac = ((x - thumbPx / 2f) / usable).coerceIn(0f, 1f)
                        return snap(data.min + frac * (data.max - data.min))
                    }

                    // `value` is set before the write so the animation target moves at once, even
                    // though the `revision` bump then reloads it from `data`.
                    fun applyValue(newValue: Float) {
                        value = newValue
                        maybeTick(newValue)
                        data.set(newValue)
                        revision++
                    }
                    // The press itself applies a value, so a single click jumps straight there.
                    // Each drag move is consumed so that enclosing scroll or drag handlers do not
                    // also act on it.
                    awaitEachGesture {
                        val down = awaitFirstDown()
                        applyValue(xToValue(down.position.x))
                        drag(down.id) { change ->
                            change.consume()
                            applyValue(xToValue(change.position.x))
                        }
                    }
                },
        ) {
            // Track background.
            Box(
                Modifier
                    .fillMaxWidth()
                    .height(5.dp)
                    .align(Alignment.CenterStart)
                    .clip(theme.checkBoxShape)
                    .background(theme.chipBackground),
            )
            // Filled portion.
            Box(
                Modifier
                    .fillMaxWidth(animatedFraction)
                    .height(5.dp)
                    .align(Alignment.CenterStart)
                    .clip(theme.checkBoxShape)
                    .background(filledColor),
            )
            // Thumb.
            Box(
                Modifier
                    .align(Alignment.CenterStart)
                    .offset {
                        // At fraction 1 the left edge sits at trackWidth − thumb, so the thumb
                        // ends flush with the track's right edge. This matches the inset used by
                        // `xToValue`.
                        IntOffset(
                            (animatedFraction * (trackWidthPx - thumbSize.toPx())).toInt(),
                            0,
                        )
                    }
                    .size(thumbSize)
                    .background(thumbColor, theme.circleShape),
            )
        }
        // When `data.step` is not positive the spinner steps by 1, while the track applies
        // unsnapped values.
        val step = if (data.step > 0f) data.step else 1f
        NumberSpinner(
            value = value,
            onValueChange = { value = it; data.set(it); revision++ },
            min = data.min,
            max = data.max,
            step = step,
            width = 80.dp,
        )
        // Clicking while already inherited does nothing, so `revision` is not bumped needlessly.
        InheritChip(data.inheritLabel, isInherited) {
            if (!isInherited) { data.inherit(); revision++ }
        }
    }
}

/** The inherit chip: tinted with the accent colour while active, neutral otherwise. */
@Composable
private fun InheritChip(label: String, active: Boolean, onClick: () -> Unit) {
    val theme = localTheme.current
    val interaction = rememberInteractionSource()
    val isHovered by interaction.collectIsHoveredAsState()
    // The active state takes precedence, so hovering over an active chip does not change its
    // background.
    val bg by animateColorAsState(
        when {
            active -> accent.copy(alpha = 0.2f)
            isHovered -> theme.componentBackground
            else -> theme.chipBackground
        },
    )
    val border by animateColorAsState(if (active) accent else theme.borderColor)
    val textColor by animateColorAsState(if (active) accent else theme.textColorSecondary)
    Box(
        Modifier
            .background(bg, theme.sideBarNavigationEntryShape)
            .border(1.dp, border, theme.sideBarNavigationEntryShape)
            .onClick(interaction = interaction, onClick = onClick)
            .pointerHoverIcon(PointerIcon.Hand)
            .padding(horizontal = 10.dp, vertical = 6.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(text = label, color = textColor, fontSize = 12.sp)
    }
}
