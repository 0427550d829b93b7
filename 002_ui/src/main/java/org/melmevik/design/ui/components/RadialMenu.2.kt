package org.melmevik.design.ui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.isShiftPressed
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.Dp
import kotlin.math.sign
import org.melmevik.design.ui.ExperimentalDesignUiApi
import org.melmevik.design.ui.a11y.A11yRole
import org.melmevik.design.ui.a11y.Announce
import org.melmevik.design.ui.a11y.Motion
import org.melmevik.design.ui.a11y.a11y
import org.melmevik.design.ui.theme.PolyTheme
import org.melmevik.design.ui.theme.ThemeStyle

/**
 * The radial wheel.
 *
 * **Tab / Shift-Tab** step the highlight; **Space / Enter / number keys** pick. **Up / Right / Down
 * / Left** step too.
 *
 * **Screen-reader announcements.** The highlighted item's label and detail are announced via
 * [Announce].
 *
 * - [hint] derives from [input]; it is `null` by default when there is no [onDismiss] and [input]
 *   is [RadialMenuInput.Pointer]. Pass `null` to hide it.
 * - [input] gates which interactions are active. Only [RadialMenuInput.Pointer] enables the built-in
 *   pointer and key handling, and there [onDismiss] is also reached through Escape.
 * - [title] (or, without one, [eyebrow]) labels the wheel as a dialog for accessibility.
 *
 * Only [items] and [state] are required; [glass], [sounds], [pixelRatio], [minDiameter] and
 * [maxDiameter] default from [RadialMenuDefaults].
 */
@Composable
@ExperimentalDesignUiApi
fun RadialMenu(
    items: List<RadialMenuItem>,
    state: RadialMenuState,
    modifier: Modifier = Modifier,
    onSelect: ((Int) -> Unit)? = null,
    onDismiss: (() -> Unit)? = null,
    title: String? = null,
    subtitle: String? = null,
    eyebrow: String? = null,
    input: RadialMenuInput? = RadialMenuInput.Pointer,
    hint: String? = if (onDismiss == null && input == RadialMenuInput.Pointer) null else RadialMenuDefaults.hint(input),
    showNumbers: Boolean = false,
    showCursor: Boolean = input == RadialMenuInput.Steered,
    glass: Boolean = RadialMenuDefaults.glass,
    surfaceAlpha: Float? = null,
    hubAlpha: Float? = null,
    sounds: RadialMenuSounds = RadialMenuDefaults.sounds,
    pixelRatio: Float = RadialMenuDefaults.pixelRatio,
    minDiameter: Dp = RadialMenuDefaults.minDiameter,
    maxDiameter: Dp = RadialMenuDefaults.maxDiameter,
    onScroll: ((Int) -> Unit)? = null,
    center: (@Composable (item: RadialMenuItem) -> Unit)? = null,
    below: (@Composable () -> Unit)? = null,
    slot: (@Composable (item: RadialMenuItem, slotIndex: Int, highlighted: Boolean, slotColor: Color) -> Unit)? = null,
) {
    // Resolution centralized in RadialMenuDefaults — a call site sets only what it overrides.
    val theme = PolyTheme.current
    val square = theme.style == ThemeStyle.Pixel
    val reduced = Motion.reduced

    // Open/close fade: 0..1. Reduced motion or an instant close snaps.
    val visibility = remember { Animatable(if (reduced) 1f else 0f) }
    LaunchedEffect(state.closing) {
        val target = if (state.closing) 0f else 1f
        // The effect also runs on first composition, so an open wheel fades from 0 to 1 unless
        // reduced motion started it at 1. Motion.reduced is read here, not the captured value, so
        // a setting change applies to the next fade.
        if (Motion.reduced || state.instantClose) visibility.snapTo(target)
        else visibility.animateTo(target, tween(RadialMenuDefaults.fadeMillis, easing = PopEasing))
    }

    // Feedback hooks.
    RadialMenuSoundEffects(state, sounds)

    // Live region: highlighted slot's label + optional detail, comma-joined.
    val highlighted = state.highlighted
    // getOrNull turns a negative or out-of-range highlight into null, which announces nothing.
    val highlightedItem = items.getOrNull(highlighted)
    // For example, label "Copy" with detail "Ctrl+C" gives "Copy, Ctrl+C". A null detail leaves
    // the label alone.
    val announcement = highlightedItem?.let { listOfNotNull(it.label, it.detail).joinToString(", ") }
    Announce(announcement)

    val colors = wheelColors(theme, glass, surfaceAlpha, hubAlpha)
    val textStyles = wheelText(theme, square, pixelRatio)
    val circleShape = theme.shapes.circle

    // rememberUpdatedState so the remembered handlers always call the latest callbacks.
    val currentOnSelect by rememberUpdatedState(onSelect)
    val currentOnDismiss by rememberUpdatedState(onDismiss)
    val currentOnScroll by rememberUpdatedState(onScroll)

    // Closes the wheel and reports the highlighted slot, or a plain dismissal when none is highlighted.
    fun pick() {
        // Guards against a second pick, from a key and a release together, while the close runs.
        if (state.closing) return
        // Read before dismiss() so the reported slot is the one highlighted at pick time.
        val index = state.highlighted
        state.dismiss()
        // A negative index means nothing is highlighted, so the pick counts as a dismissal.
        if (index >= 0) currentOnSelect?.invoke(index) else currentOnDismiss?.invoke()
    }

    // Escape dismisses the pointer wheel while it is open.
    if (input == RadialMenuInput.Pointer && onDismiss != null && !state.closing) {
        EscapeCloses {
            // Checked again because the handler can fire after closing has started but before this
            // block leaves composition.
            if (!state.closing) {
                state.dismiss()
                currentOnDismiss?.invoke()
            }
        }
    }

    // Pointer mode takes focus so the key handler receives events.
    val focusRequester = remember { FocusRequester() }
    if (input == RadialMenuInput.Pointer) {
        LaunchedEffect(Unit) {
            // requestFocus throws if the requester is not yet attached. A failure leaves the wheel
            // without key focus instead of crashing.
            runCatching { focusRequester.requestFocus() }
        }
    }

    // Filling the host lets presses and scrolls anywhere in it reach the handlers, not just the
    // wheel.
    val hostModifier = modifier.fillMaxSize()

    // Input modifier chain — pointer + key handlers. Disabled outside Pointer input mode.
    val inputModifier =
        hostModifier then when (input) {
            // The dialog label falls back to eyebrow when title is null.
            RadialMenuInput.Pointer -> Modifier
                .a11y(title ?: eyebrow, A11yRole.Dialog, null, null, null, false)
                .pointerInput(state) {
                    // A release picks only after a press seen by this loop, so a release whose
                    // press began before the wheel appeared is ignored.
                    var armed = false
                    var scrollCarry = 0f
                    awaitPointerEventScope {
                        while (true) {
                            val event = awaitPointerEvent()
                            when (event.type) {
                                PointerEventType.Press -> armed = true
                                PointerEventType.Release -> if (armed) {
                                    armed = false
                                    pick()
                                }
                                PointerEventType.Scroll -> {
                                    // Whole scroll steps are reported by direction; the remainder carries over.
                                    scrollCarry += event.changes.firstOrNull()?.scrollDelta?.y ?: 0f
                                    // toInt truncates toward zero, so the fraction carries in
                                    // either direction. With deltas of 0.4, the third gives 1.2:
                                    // one step, carry 0.2. A delta of 3 also yields one
                                    // onScroll(1), because only the sign is reported.
                                    val steps = scrollCarry.toInt()
                                    if (steps != 0) {
                                        scrollCarry -= steps
                                        currentOnScroll?.invoke(steps.sign)
                                    }
                                }
                            }
                        }
                    }
                }

                // Key handling:
                //   number keys     → highlight that slot and pick it; consumed even when no such
                //                     slot exists.
                //   Tab / Shift-Tab → step the highlight forward / backward; arrows step too.
                //   Space / Enter   → pick the currently highlighted slot.
                .onKeyEvent { e ->
                    if (e.type != KeyEventType.KeyDown || state.closing) false
                    else {
                        val n = numberKey(e.key)
                        when {
                            n != null -> {
                                // A pick happens only when the slot exists and highlight accepts
                                // it. The key is consumed either way, so a number never falls
                                // through.
                                if (n < items.size && state.highlight(n)) {
                                    pick()
                                }
                                true
                            }
                            // step's result decides consumption, so Tab moves focus on only when
                            // step reports no move.
                            e.key == Key.Tab -> state.step(if (e.isShiftPressed) -1 else 1)
                            e.key == Key.DirectionRight || e.key == Key.DirectionDown -> state.step(1)
                            e.key == Key.DirectionLeft || e.key == Key.DirectionUp -> state.step(-1)
                            e.key == Key.Enter || e.key == Key.NumPadEnter || e.key == Key.Spacebar -> {
                                pick()
                                true
                            }
                            else -> false
                        }
                    }
                }
                .focusRequester(focusRequester)
                .focusable()
            else -> Modifier
        }

    BoxWithConstraints(
        inputModifier,
        contentAlignment = Alignment.Center,
    ) {
        radialMenuContent(
            items, minDiameter, maxDiameter,
            state, square, visibility, below,
            theme, highlighted, glass, pixelRatio, circleShape, colors,
            highlightedItem, title, subtitle, eyebrow, hint, textStyles,
            center, showCursor, showNumbers, slot,
        )
    }
}

// Ease for the open/close fade.
private val PopEasing: CubicBezierEasing = CubicBezierEasing(0.2f, 0.7f, 0.1f, 1f)
