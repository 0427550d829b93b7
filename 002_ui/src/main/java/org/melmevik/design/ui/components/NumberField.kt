package org.melmevik.design.ui.components

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.isShiftPressed
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.input.OffsetMapping
import androidx.compose.ui.text.input.TransformedText
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import org.melmevik.design.ui.ExperimentalDesignUiApi
import org.melmevik.design.ui.theme.PolyTheme
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.Locale
import kotlin.math.abs

/** Pointer travel, in pixels, per scrub step. */
private const val SCRUB_PX_PER_STEP = 3f

/** Share of a step one scrub step moves while Shift is held. */
private const val FINE_SCRUB_SHARE = 0.1f

/** Default width of a number field. */
private val NUMBER_FIELD_WIDTH = 87.dp

/** Keeps the characters of a typed expression: digits, '.', operators, parentheses and spaces. */
private fun filterExpressionInput(input: String): String = input.filter { it.isDigit() || it in ".+-*/() " }

/** The value of a typed expression, or null when it can't be evaluated or isn't finite. */
private fun evaluateNumberExpression(input: String): Float? {
    val value = NumberExpression(input).evaluate() ?: return null
    // NaN and infinities fail this comparison and give null.
    return if (abs(value) <= Double.MAX_VALUE) value.toFloat() else null
}

/** [value] rounded half-up to [decimals] places. */
private fun roundTo(value: Float, decimals: Int): Float =
    BigDecimal(value.toString()).setScale(decimals.coerceAtLeast(0), RoundingMode.HALF_UP).toFloat()

/** [value] as edit text: whole values without decimals, others with [digits] places, trailing zeros dropped. */
private fun formatNumber(value: Float, digits: Int): String {
    if (value == value.toLong().toFloat()) return value.toLong().toString()
    return BigDecimal(value.toString()).setScale(digits.coerceAtLeast(0), RoundingMode.HALF_UP)
        .stripTrailingZeros().toPlainString()
}

/**
 * A themed numeric field. Typed text may be a number or an arithmetic expression (`+ - * /`,
 * parentheses); it is committed on Enter or when the field loses focus, and with [commitOnType]
 * also as soon as the text reads as a plain number. Up/Down keys and the arrow buttons step by
 * [step]; with [scrub] a horizontal drag on the label or [leading] content steps it too (Shift for
 * a tenth of a step).
 *
 * @param range the values typing may reach; null leaves them unbounded.
 * @param stepRange the tighter range stepping and scrubbing stay in, inside [range].
 * @param decimals the places committed values are rounded to when [roundToDecimals] is set.
 * @param fractionDigits the places shown, defaulting to [decimals].
 * @param unit a dimmed suffix shown after the number, not part of the editable text.
 * @param format formats the value while the field is not focused.
 * @param onScrubStart runs when a scrub starts; [onEditEnd] when a scrub or edit ends.
 * @param liveValue reads the value the owner actually holds, for stepping from it and showing it.
 */
@ExperimentalDesignUiApi
@Composable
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
) {
    val theme = PolyTheme.current
    val focusManager = LocalFocusManager.current
    val digits = fractionDigits ?: decimals
    val min = range?.start ?: -Float.MAX_VALUE
    val max = range?.endInclusive ?: Float.MAX_VALUE
    // The stepping range is kept inside the typing range and never inverted.
    val stepLow = maxOf(min, stepRange?.start ?: min)
    val stepHigh = maxOf(stepLow, minOf(max, stepRange?.endInclusive ?: max))
    val session = remember { NumberFieldSession(value) }
    var focused by remember { mutableStateOf(false) }
    // While focused the draft is kept; otherwise every new value re-seeds the text.
    var text by remember { mutableStateOf(formatNumber(value, digits)) }
    var edited by remember { mutableStateOf(false) }
    if (!focused && !edited && text != formatNumber(value, digits)) text = formatNumber(value, digits)

    fun settle(v: Float, low: Float, high: Float): Float {
        val clamped = v.coerceIn(low, high)
        return if (roundToDecimals) roundTo(clamped, decimals).coerceIn(low, high) else clamped
    }

    fun showLive(fallback: Float = value) {
        text = formatNumber(liveValue?.invoke() ?: fallback, digits)
    }

    fun commitTyped() {
        if (!edited) return
        edited = false
        val parsed = evaluateNumberExpression(text)
        if (parsed != null) onValueChange(settle(parsed, min, max))
        showLive()
    }

    fun stepBy(delta: Float) {
        val current = liveValue?.invoke() ?: value
        val next = settle(current + delta, stepLow, stepHigh)
        edited = false
        onValueChange(next)
        showLive(next)
    }

    val flush by rememberUpdatedState {
        commitTyped()
        if (session.scrubbing) {
            session.scrubbing = false
            onEditEnd?.invoke()
        }
    }
    // Stopping or leaving composition commits a pending edit and closes an open scrub.
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    val flushState = rememberUpdatedState<() -> Unit> { flush() }
    DisposableEffect(lifecycle) {
        val observer = LifecycleEventObserver { _, event -> if (event == Lifecycle.Event.ON_STOP) flushState.value() }
        lifecycle.addObserver(observer)
        NumberFieldOnDispose(lifecycle, observer, flushState)
    }

    val scrubStart = rememberUpdatedState<() -> Unit> {
        val typed = if (edited) evaluateNumberExpression(text)?.let { settle(it, min, max) } else null
        commitTyped()
        session.base = liveValue?.invoke() ?: typed ?: value
        session.scrubbing = true
        onScrubStart?.invoke()
    }
    val scrubBy = rememberUpdatedState { steps: Int, fine: Boolean ->
        val delta = steps * step * (if (fine) FINE_SCRUB_SHARE else 1f)
        // The base stays unrounded so fine steps below the shown precision still add up.
        session.base = (session.base + delta).coerceIn(stepLow, stepHigh)
        val next = settle(session.base, stepLow, stepHigh)
        edited = false
        onValueChange(next)
        showLive(next)
    }
    val scrubEnd = rememberUpdatedState<() -> Unit> { flush() }
    val scrubHandle = if (scrub && enabled) {
        Modifier
            .pointerHoverIcon(PointerIcon.Hand)
            // The Initial pass sees the drag before the text does; a press that stays within the
            // slop is left to the field, so clicking still places the caret.
            .pointerInput(Unit) { awaitEachGesture { scrubGesture(PointerEventPass.Initial, scrubStart, scrubBy, scrubEnd) } }
    } else {
        Modifier
    }
    val muted = theme.mutedText
    val suffix = remember(unit, muted) { unitSuffix(unit, muted) }
    val shown = if (format != null && !focused) format(value) else text

    TextField(
        value = shown,
        onValueChange = { entered ->
            val filtered = filterExpressionInput(entered)
            if (filtered != text) edited = true
            text = filtered
            if (commitOnType) filtered.toFloatOrNull()?.let { onValueChange(settle(it, min, max)) }
        },
        modifier = modifier
            .width(width)
            .then(scrubHandle)
            .onFocusChanged {
                // Losing focus commits the draft and ends the edit.
                if (focused && !it.hasFocus) {
                    commitTyped()
                    onEditEnd?.invoke()
                }
                session.focused = it.hasFocus
                focused = it.hasFocus
            }
            .onPreviewKeyEvent {
                if (it.type != KeyEventType.KeyDown || !enabled) return@onPreviewKeyEvent false
                when (it.key) {
                    Key.DirectionUp -> stepBy(step).let { true }
                    Key.DirectionDown -> stepBy(-step).let { true }
                    Key.Enter, Key.NumPadEnter -> {
                        commitTyped()
                        focusManager.clearFocus()
                        true
                    }
                    else -> false
                }
            },
        enabled = enabled,
        invalid = invalid,
        size = size,
        label = label,
        leading = leading,
        trailing = {
            Column(verticalArrangement = Arrangement.Center) {
                StepArrow(0f, enabled && value < stepHigh) { stepBy(step) }
                // The down arrow is the up icon turned over.
                StepArrow(180f, enabled && value > stepLow) { stepBy(-step) }
            }
        },
        fontSize = fontSize,
        interactionSource = interactionSource,
        visualTransformation = if (format != null && !focused) null else suffix,
    )
}

/** One of the step arrows beside a number field. */
@OptIn(ExperimentalDesignUiApi::class)
@Composable
private fun StepArrow(rotation: Float, enabled: Boolean, onClick: () -> Unit) {
    val theme = PolyTheme.current
    Box(
        Modifier
            .size(width = 16.dp, height = 11.dp)
            .control(null, onClick, enabled = enabled, indication = false, focusRing = false),
        contentAlignment = Alignment.Center,
    ) {
        Icon("up", contentDescription = null, modifier = Modifier.size(12.dp).rotate(rotation), tint = if (enabled) theme.textColorSecondary else theme.textColorSecondary.copy(alpha = 0.4f))
    }
}

/** Shows [unit] as a dimmed suffix after the typed text; null shows none. */
private fun unitSuffix(unit: String?, color: androidx.compose.ui.graphics.Color): VisualTransformation? {
    if (unit == null) return null
    return VisualTransformation { typed ->
        val styled = buildAnnotatedString {
            append(typed)
            pushStyle(SpanStyle(color = color))
            append(unit)
            pop()
        }
        TransformedText(styled, UnitSuffixOffsetMapping(typed))
    }
}

/** Recursive-descent evaluator for `+`, `-`, `*`, `/` with parentheses. */
private class NumberExpression(private val src: String) {
    private var pos = 0
    /**
     * Null unless the whole input is consumed, so trailing text such as "2 3" or "4)" is rejected
     * rather than ignored.
     */
    fun evaluate(): Double? = expression()?.takeIf { peek() == null }

    private fun peek(): Char? {
        while (pos < src.length && src[pos] == ' ') pos++
        return src.getOrNull(pos)
    }

    /**
     * The loop folds left to right, so "8-2-1" gives 5, not 7.
     */
    private fun expression(): Double? {
        var value = term() ?: return null
        while (true) when (peek()) {
            '+' -> { pos++; value += term() ?: return null }
            '-' -> { pos++; value -= term() ?: return null }
            else -> return value
        }
    }

    /**
     * Called beneath expression(), so "2+3*4" gives 14.
     */
    private fun term(): Double? {
        var value = factor() ?: return null
        while (true) when (peek()) {
            '*' -> { pos++; value *= factor() ?: return null }
            '/' -> { pos++; value /= factor() ?: return null }
            else -> return value
        }
    }

    private fun factor(): Double? = when (peek()) {
        '-' -> { pos++; factor()?.let { -it } }
        '+' -> { pos++; factor() }
        '(' -> {
            pos++
            val value = expression() ?: return null
            if (peek() != ')') return null
            pos++
            value
        }
        else -> {
            val start = pos
            while (pos < src.length && (src[pos].isDigit() || src[pos] == '.')) pos++
            src.substring(start, pos).toDoubleOrNull()
        }
    }
}

/**
 * Maps the edit buffer's indices straight through to the displayed value. The value
 * is the buffer plus a unit suffix, so offsets within the buffer already line up.
 * Anything past the buffer clamps to its end.
 */
private class UnitSuffixOffsetMapping(private val typed: AnnotatedString) : OffsetMapping {
    /**
     * Buffer offsets appear unchanged in the display, because the suffix only follows them.
     */
    override fun originalToTransformed(offset: Int): Int = offset
    /**
     * A caret inside the suffix maps to the buffer end, so buffer "12" shown as "12px" maps offset
     * 4 to 2.
     */
    override fun transformedToOriginal(offset: Int): Int = offset.coerceAtMost(typed.length)
}

/**
 * Tracks a horizontal press-drag and reports the step in whole [SCRUB_PX_PER_STEP]
 * units that has accrued since the last report, with Shift read per event. Drives
 * the scrub until release or cancellation, so the caller needs no manual teardown.
 */
private suspend fun AwaitPointerEventScope.scrubGesture(
    pass: PointerEventPass,
    start: State<() -> Unit>,
    scrub: State<(Int, Boolean) -> Unit>,
    end: State<() -> Unit>,
) {
    // Starts even if another handler already consumed the down.
    val down = awaitFirstDown(requireUnconsumed = false, pass = pass)
    var dragging = false
    var travelled = 0f
    var residual = 0f // px since the last emitted step
    try {
        while (true) {
            val event = awaitPointerEvent(pass)
            // The pointer vanishing from the event ends the gesture like a release.
            val change = event.changes.firstOrNull { it.id == down.id } ?: break
            if (!change.pressed) {
                // A plain tap's release stays unconsumed for other handlers.
                if (dragging) change.consume()
                break
            }
            val dx = change.position.x - change.previousPosition.x
            if (!dragging) {
                travelled += dx
                // Nothing is consumed within the slop, so clicks still pass through.
                if (abs(travelled) <= viewConfiguration.touchSlop) continue
                dragging = true
                residual = travelled // carry the slop travelled into the first step
                start.value()
            } else {
                residual += dx
            }
            change.consume()
            // toInt truncates toward zero, so leftward drags give negative steps and residual
            // keeps its sign. At 2.5 steps' worth, 2 are emitted and half a step carries over.
            val steps = (residual / SCRUB_PX_PER_STEP).toInt()
            if (steps != 0) {
                residual -= steps * SCRUB_PX_PER_STEP
                scrub.value(steps, event.keyboardModifiers.isShiftPressed)
            }
        }
    } finally {
        // Release and cancellation both land here, so the end hook fires once even
        // when the gesture is cancelled mid-drag.
        if (dragging) end.value()
    }
}

/**
 * The flush disposal handle. Removes the observer from the lifecycle it was added to,
 * then runs the current flush.
 */
private class NumberFieldOnDispose(
    private val lifecycle: Lifecycle,
    private val observer: LifecycleEventObserver,
    private val flushDelegate: State<() -> Unit>,
) : DisposableEffectResult {
    override fun dispose() {
        // Removed first so no later lifecycle event reaches the observer once disposed.
        lifecycle.removeObserver(observer)
        // Read at dispose time, so the latest flush runs, not the one present at creation.
        flushDelegate.value()
    }
}
