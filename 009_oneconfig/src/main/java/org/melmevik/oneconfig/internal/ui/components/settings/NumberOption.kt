/*
 * Renders a numeric setting as a fixed-width text field with up and down arrows, plus an optional
 * unit suffix, label or icon. When enabled, the label and icon can be dragged to scrub the value,
 * and the field can accept arithmetic expressions. NumberOption picks a step, reads the property's
 * shown value, and hands it to NumberSpinner. Every change from typing, arrows or scrubbing goes
 * through onValueChange, which writes the value back converted to the property's own number type.
 * Inside NumberSpinner, the draft text, focus flag, edited flag and scrubbing flag are shared
 * state. Pending edits are committed on Enter, on focus loss, on a scrub press, on lifecycle stop
 * and on disposal.
 */
package org.melmevik.oneconfig.internal.ui.components.settings

import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.hoverable
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.input.pointer.positionChange
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.OffsetMapping
import androidx.compose.ui.text.input.TransformedText
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import java.math.BigDecimal
import java.util.Locale
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import org.melmevik.oneconfig.api.ui.v1.keybind.trackTextInputFocus
import org.melmevik.oneconfig.internal.ui.api.settings.NumberOptionData
import org.melmevik.oneconfig.internal.ui.api.shown
import org.melmevik.oneconfig.internal.ui.components.Icon
import org.melmevik.oneconfig.internal.ui.components.Text
import org.melmevik.oneconfig.internal.ui.components.onClick
import org.melmevik.oneconfig.internal.ui.components.rememberInteractionSource
import org.melmevik.oneconfig.internal.ui.themes.LocalTheme

/**
 * Drag distance per step. A 10px drag with step 0.5 makes 3 steps, a change of 1.5, and carries
 * the 1px remainder into the next move.
 */
private const val SCRUB_PX_PER_STEP = 3f

/**
 * Both primitive and boxed classes are matched, since the property type may be either. The
 * integral branches truncate toward zero, so 2.9f becomes 2 for an Int. Short and Byte narrow
 * through Int, and any other type gets the Float back unchanged.
 */
fun Float.toNumberType(type: Class<*>): Number = when (type) {
    Int::class.java, Int::class.javaObjectType -> toInt()
    Long::class.java, Long::class.javaObjectType -> toLong()
    Double::class.java, Double::class.javaObjectType -> toDouble()
    Short::class.java, Short::class.javaObjectType -> toInt().toShort()
    Byte::class.java, Byte::class.javaObjectType -> toInt().toByte()
    else -> this
}

/**
 * Float and Double classes give false here, which lets spinnerStep keep fractional steps for them.
 */
fun isIntegralType(type: Class<*>): Boolean =
    type == Int::class.java || type == Int::class.javaObjectType ||
        type == Long::class.java || type == Long::class.javaObjectType ||
        type == Short::class.java || type == Short::class.javaObjectType ||
        type == Byte::class.java || type == Byte::class.javaObjectType

// number-entry filter: keeps digits, the first '.', and a '-' only at the start
fun filterNumberInput(input: String): String {
    // The dot flag makes only the first '.' survive, so "-1.2.3" becomes "-1.23".
    var seenDot = false
    return buildString {
        input.forEachIndexed { i, c ->
            when {
                // The index is that of the raw input, so in "x-5" the minus sits at index 1 and is
                // dropped, giving "5".
                c == '-' && i == 0 -> append(c)
                c == '.' && !seenDot -> {
                    seenDot = true
                    append(c)
                }
                c.isDigit() -> append(c)
            }
        }
    }
}

// integral types step by a whole number of at least 1; without a step, whole-number bounds give 1, else 0.1f
fun spinnerStep(step: Float, min: Float, max: Float, integral: Boolean = false): Float = when {
    // With the integral flag, a step of 0.3 becomes 1 and a step of 2.6 becomes 3.
    integral && step > 0f -> max(1f, step.roundToInt().toFloat())
    // Without a step, bounds of 0..10 give 1 and bounds of 0..2.5 give 0.1.
    step > 0f -> step
    else -> if (min == min.roundToInt().toFloat() && max == max.roundToInt().toFloat()) 1f else 0.1f
}

// typed expressions: +, -, *, /, parentheses around plain numbers
private fun filterExpressionInput(input: String): String = input.filter { it.isDigit() || it in ".+-*/() " }

// expression field value -> number; null when it can't be evaluated or the result isn't finite
private fun evaluateNumberExpression(input: String): Float? {
    // The evaluation itself lives in NumberExpression; a null from evaluate passes straight
    // through as null.
    val value = NumberExpression(input).evaluate() ?: return null
    // The comparison is false for NaN and for infinities, so those results become null.
    return if (abs(value) <= Double.MAX_VALUE) value.toFloat() else null
}

// press starts a scrub, horizontal dragging steps the value every SCRUB_PX_PER_STEP px, release ends it
private fun Modifier.scrubDrag(
    step: Float,
    onStart: () -> Unit,
    onScrub: (Float) -> Unit,
    onEnd: () -> Unit,
): Modifier = this
    .pointerHoverIcon(PointerIcon.Hand)
    .pointerInput(step) {
        // Each loop handles one press-to-release gesture. Passing requireUnconsumed=false lets a
        // press start a scrub even when another handler already consumed the down event.
        awaitEachGesture {
            val down = awaitFirstDown(requireUnconsumed = false)
            onStart()
            var accumulated = 0f
            while (true) {
                val event = awaitPointerEvent()
                // The gesture ends once the original pointer no longer appears in an event.
                val change = event.changes.firstOrNull { it.id == down.id } ?: break
                if (!change.pressed) break
                accumulated += change.positionChange().x
                // toInt truncates toward zero, so a left drag of -7px gives -2 steps and keeps
                // -1px, mirroring a right drag.
                val steps = (accumulated / SCRUB_PX_PER_STEP).toInt()
                if (steps != 0) {
                    accumulated -= steps * SCRUB_PX_PER_STEP
                    onScrub(steps * step)
                    // A move is consumed only when it actually applied a step.
                    change.consume()
                }
            }
            // Runs after release or after the pointer is lost, pairing with onStart.
            onEnd()
        }
    }

// whole numbers without decimals; otherwise at least 2 decimals, more if the step needs them
fun formatSpinnerValue(v: Float, step: Float = 0f): String {
    // A whole value prints with no decimals: 3.0 becomes "3".
    if (v == v.toLong().toFloat()) return v.toLong().toString()
    // The step's decimal places come from its string form: 0.125 gives 3, so 1.5 prints as
    // "1.500", while step 0.5 still prints "1.50" because of the minimum of 2. Locale.ROOT keeps
    // '.' as the separator, which is the only one filterNumberInput keeps.
    val stepDecimals = if (step > 0f) BigDecimal(step.toString()).stripTrailingZeros().scale() else 0
    return String.format(Locale.ROOT, "%." + max(2, stepDecimals) + "f", v)
}

// appends [unit] as a dimmed suffix that is shown but not part of the editable text
@Composable
fun rememberUnitSuffix(unit: String?): VisualTransformation {
    val theme = LocalTheme.current
    val muted = theme.textColorSecondary
    // Keyed on the unit and the color, so the transformation stays the same object across
    // recompositions until one of them changes.
    return remember(unit, muted) {
        if (unit == null) {
            VisualTransformation.None
        } else {
            VisualTransformation { text ->
                val styled = buildAnnotatedString {
                    append(text)
                    pushStyle(SpanStyle(color = muted))
                    append(unit)
                    pop()
                }
                TransformedText(styled, object : OffsetMapping {
                    // The suffix comes after the text, so offsets inside the text map unchanged.
                    // Offsets that land in the suffix clamp to the end of the text, so clicking
                    // the unit puts the cursor after the last digit.
                    override fun originalToTransformed(offset: Int): Int = offset
                    override fun transformedToOriginal(offset: Int): Int = offset.coerceAtMost(text.length)
                })
            }
        }
    }
}

@Composable
private fun SpinnerArrow(icon: String, enabled: Boolean, onClick: () -> Unit) {
    val theme = LocalTheme.current
    val interactionSource = rememberInteractionSource()
    val hovered by interactionSource.collectIsHoveredAsState()
    // The tint animates between the three states; a disabled arrow fades to 40% of the secondary
    // color.
    val tint by animateColorAsState(
        when {
            !enabled -> theme.textColorSecondary.copy(alpha = 0.4f)
            hovered -> theme.textColor
            else -> theme.textColorSecondary
        },
    )
    // Hover and click use separate interaction sources; only the hover one feeds the tint.
    Box(
        modifier = Modifier
            .size(width = 18.dp, height = 13.dp)
            .hoverable(interactionSource)
            .onClick(interactionSource = rememberInteractionSource(), enabled = enabled, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        // The tint is passed as a lambda, so the icon reads the animated color without being
        // rebuilt with a new color value.
        Icon(icon, modifier = Modifier.size(14.dp), colorProvider = { tint })
    }
}

// up/down arrow column: steps by `step`, clamped to [min, max], each arrow disabled at its end
@Composable
fun SpinnerArrows(value: Float, min: Float, max: Float, step: Float, onStep: (Float) -> Unit) {
    Column(
        modifier = Modifier.padding(end = 2.dp),
    ) {
        // An arrow is enabled only while the value is strictly inside its bound. The result is
        // clamped, so with value 9.5, step 1 and max 10, up lands on 10.
        SpinnerArrow("up", enabled = value < max) { onStep((value + step).coerceIn(min, max)) }
        SpinnerArrow("down", enabled = value > min) { onStep((value - step).coerceIn(min, max)) }
    }
}

// fixed-width numeric spinner; [min, max] is the absolute allowed range (typing clamps to it even
// when arrowMin/arrowMax bound the arrows tighter). [format] paints while unfocused; [unit] is a
// dimmed, uneditable display-only suffix
@Composable
fun NumberSpinner(
    value: Float,
    onValueChange: (Float) -> Unit,
    min: Float,
    max: Float,
    step: Float,
    width: Dp = 87.dp,
    format: ((Float) -> String)? = null,
    arrowMin: Float = min,
    arrowMax: Float = max,
    onEditEnd: (() -> Unit)? = null,
    unit: String? = null,
    label: String? = null,
    icon: String? = null,
    scrub: Boolean = false,
    math: Boolean = false,
    enabled: Boolean = true,
    onEditStart: (() -> Unit)? = null,
    liveValue: (() -> Float)? = null,
) {
    val theme = LocalTheme.current
    val fieldShape = theme.sideBarNavigationEntryShape
    val focusManager = LocalFocusManager.current
    // Focus decides both whether the format overlay paints and whether outside values re-seed the
    // text.
    var isFocused by remember { mutableStateOf(false) }
    val formatted = if (format != null && !isFocused) format(value) else null
    val keyed = if (isFocused) null else value
    // While the field is focused the key stays null, so outside value changes don't overwrite
    // the draft text; otherwise every new value re-seeds the text.
    var text by remember(keyed) { mutableStateOf(formatSpinnerValue(value, step)) }
    // Marks typed changes not yet committed. commitTyped does nothing while it is false, so losing
    // focus without edits leaves the text and value untouched.
    var textEdited by remember { mutableStateOf(false) }
    // Guards the scrub so onEditStart and onEditEnd fire once per scrub, however many times the
    // press and flush paths run.
    var scrubbing by remember { mutableStateOf(false) }
    // With min 0, max 100, arrowMin -5 and arrowMax 50, the arrow range becomes 0..50.
    val arrowLower = max(min, arrowMin)
    // The outer max keeps the upper bound at or above the lower one, so coerceIn on this range
    // never receives reversed bounds.
    val arrowUpper = max(arrowLower, min(max, arrowMax))

    fun showLiveValue() {
        // Shows what the live source reports after a change, which can differ from the value just
        // sent.
        if (liveValue != null) text = formatSpinnerValue(liveValue(), step)
    }

    fun commit(v: Float) {
        // Arrows and scrubbing clamp to the arrow range, not to min and max.
        val clamped = v.coerceIn(arrowLower, arrowUpper)
        text = formatSpinnerValue(clamped, step)
        onValueChange(clamped)
        showLiveValue()
    }

    // evaluates an edited expression; an invalid one falls back to the current value
    fun commitTyped() {
        // The flag is cleared first, so a second trigger (Enter and then the focus loss it causes)
        // evaluates only once.
        if (!textEdited) return
        textEdited = false
        val parsed = evaluateNumberExpression(text)
        if (parsed == null) {
            // An invalid expression restores the text to the current value and sends no change.
            text = formatSpinnerValue(value, step)
        } else {
            // Typed values use the absolute range: with arrowMax 50 and max 100, typing 80 keeps
            // 80.
            val clamped = parsed.coerceIn(min, max)
            text = formatSpinnerValue(clamped, step)
            onValueChange(clamped)
            showLiveValue()
        }
    }

    fun endScrub() {
        if (!scrubbing) return
        scrubbing = false
        onEditEnd?.invoke()
    }

    val lifecycle = LocalLifecycleOwner.current.lifecycle
    // rememberUpdatedState lets the observer and onDispose, registered once per lifecycle, call
    // the latest closures with the current text and flags.
    val flushEdit by rememberUpdatedState {
        if (math) commitTyped()
        endScrub()
    }
    // The observer flushes on ON_STOP, and leaving composition flushes again. The two guards make
    // the second flush a no-op when nothing is pending.
    DisposableEffect(lifecycle) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_STOP) flushEdit()
        }
        lifecycle.addObserver(observer)
        onDispose {
            lifecycle.removeObserver(observer)
            flushEdit()
        }
    }
    // A press finishes any typed expression before the scrub changes the value, so the typed text
    // isn't lost under the scrub.
    val pressCommit by rememberUpdatedState {
        // a press commits a pending math expression before the scrub starts
        if (math) commitTyped()
        if (!scrubbing) {
            scrubbing = true
            onEditStart?.invoke()
        }
    }
    val drag by rememberUpdatedState { delta: Float ->
        // steps from the live value when one is given, so repeated steps build on each other
        val current = liveValue?.invoke() ?: value
        // textEdited is cleared so a later focus loss doesn't evaluate stale typed text over the
        // scrubbed value.
        val next = (current + delta).coerceIn(arrowLower, arrowUpper)
        textEdited = false
        onValueChange(next)
        text = formatSpinnerValue(liveValue?.invoke() ?: next, step)
    }

    // Only the label and the icon receive this modifier; the text field itself keeps normal text
    // selection.
    val flushModifier = if (scrub && enabled) {
        Modifier.scrubDrag(
            step = step,
            onStart = { pressCommit() },
            onScrub = { drag(it) },
            onEnd = { flushEdit() },
        )
    } else {
        Modifier
    }

    Row(
        modifier = Modifier
            .alpha(if (enabled) 1f else 0.5f)
            .size(width, optionControlHeight)
            .background(theme.componentBackground, fieldShape)
            .border(1.dp, theme.borderColor, fieldShape),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // In number mode, every keystroke that parses is published at once, clamped to [min, max].
        // Partial input like "-" or "." parses to null and sends nothing. In math mode nothing is
        // sent until commitTyped.
        BasicTextField(
            value = text,
            onValueChange = { entered ->
                val filtered = if (math) filterExpressionInput(entered) else filterNumberInput(entered)
                if (filtered != text) textEdited = true
                text = filtered
                if (!math) filtered.toFloatOrNull()?.let { onValueChange(it.coerceIn(min, max)) }
            },
            modifier = Modifier
                .trackTextInputFocus()
                .onPreviewKeyEvent {
                    // Enter is intercepted only in math mode, and returning true keeps the field
                    // from handling it.
                    if (!math || it.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false
                    if (it.key != Key.Enter && it.key != Key.NumPadEnter) return@onPreviewKeyEvent false
                    commitTyped()
                    // Clearing focus triggers onFocusChanged. Its commitTyped then finds
                    // textEdited already false, so only onEditEnd runs.
                    focusManager.clearFocus()
                    true
                }
                .onFocusChanged {
                    // On focus loss, the typed expression is committed before onEditEnd is
                    // notified.
                    if (isFocused && !it.isFocused) {
                        if (math) commitTyped()
                        onEditEnd?.invoke()
                    }
                    // Gaining focus starts with a clean edited flag, since the text was just
                    // re-seeded from the value.
                    if (!isFocused && it.isFocused) textEdited = false
                    isFocused = it.isFocused
                }
                .weight(1f)
                .padding(start = 8.dp, top = 5.dp, bottom = 5.dp),
            enabled = enabled,
            textStyle = TextStyle(
                color = theme.textColor,
                fontSize = 13.sp,
                fontFamily = theme.typography.family,
            ),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            singleLine = true,
            visualTransformation = rememberUnitSuffix(unit),
            cursorBrush = SolidColor(theme.textColor),
            decorationBox = { inner ->
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    if (label != null) {
                        // Passing flushModifier here turns the label and the icon into scrub
                        // handles.
                        Text(text = label, modifier = flushModifier, color = theme.textColor, fontSize = 13.sp)
                    }
                    if (icon != null) {
                        Icon(icon, color = theme.textColor, modifier = flushModifier.size(12.dp))
                    }
                    Box(contentAlignment = Alignment.TopStart) {
                        // keep the editable field mounted for its live draft; only paint over it
                        Box(modifier = Modifier.alpha(if (formatted == null) 1f else 0f)) { inner() }
                        if (formatted != null) {
                            // The overlay paints only while unfocused with a format given, and
                            // covers the transparent field beneath.
                            Text(text = formatted, color = theme.textColor, fontSize = 13.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                        }
                    }
                }
            },
        )
        // Arrows don't check the enabled flag themselves, so this guard drops their clicks while
        // the spinner is disabled.
        SpinnerArrows(value, arrowLower, arrowUpper, step) { if (enabled) commit(it) }
    }
}

@Composable
fun NumberOption(data: NumberOptionData) {
    // The step is remembered on its three inputs and rounded to whole steps for integral property
    // types.
    val step = remember(data.step, data.min, data.max) { spinnerStep(data.step, data.min, data.max, isIntegralType(data.prop.type)) }

    val prop = data.prop
    // re-read from the property whenever the property itself changes
    var value by remember(prop) { mutableStateOf(shown(data.numProp)?.toFloat()?.coerceIn(data.min, data.max) ?: data.min) }

    // The local value updates first so the spinner redraws at once. The property then gets the
    // value converted to its type, so 2.7 is stored as 2 for an Int property.
    NumberSpinner(
        value = value,
        onValueChange = { value = it; data.numProp.set(it.toNumberType(data.prop.type)) },
        min = data.min,
        max = data.max,
        step = step,
        format = data.format,
        unit = data.unit,
    )
}
