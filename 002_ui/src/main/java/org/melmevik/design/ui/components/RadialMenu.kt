package org.melmevik.design.ui.components

import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.draw.DrawResult
import androidx.compose.ui.draw.CacheDrawScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp
import org.melmevik.design.ui.ExperimentalDesignUiApi
import kotlin.math.PI
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.geometry.Offset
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
import org.melmevik.design.ui.a11y.A11yRole
import org.melmevik.design.ui.a11y.Announce
import org.melmevik.design.ui.a11y.Motion
import org.melmevik.design.ui.a11y.a11y
import org.melmevik.design.ui.theme.PolyTheme
import org.melmevik.design.ui.theme.ThemeStyle
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.ui.draw.clip
import androidx.compose.runtime.Immutable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.Stable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.sp
import kotlin.math.roundToInt
import org.melmevik.design.ui.theme.PolyThemeData
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CornerBasedShape
import androidx.compose.runtime.State
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.graphics.Path
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.sin
import kotlin.math.floor
import kotlin.math.min
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.widthIn
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.min
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.translate
import androidx.compose.ui.layout.onPlaced
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.foundation.border
import androidx.compose.ui.graphics.Shape
import java.util.Locale
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.GraphicsLayerScope
import kotlin.math.asin
import kotlin.math.ceil
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/** Number of wedges that get a digit key; the last of them shows 0. */
internal const val MAX_NUMBER_KEYS = 10

private const val HUB_SHARE = 0.44f
private const val HOVER_SCALE = 0.06f

private const val SHADOW_ALPHA = 0.22f
private const val HALO_ALPHA = 0.05f
private const val HALO_RINGS = 6

private const val DISABLED_LIFT = 0.15f

/**
 * PI / 2 radians is 90 degrees, and EIGHTH is 45. ARC_STEP_DEG is in degrees, so it needs
 * converting before being mixed with these.
 */
private const val QUARTER = PI / 2.0
private const val EIGHTH = PI / 4.0

private const val DEAD_ZONE_SHARE = 0.45f

internal const val KNOB_OMEGA = 95f
internal const val SETTLE_EPSILON = 0.0001f

internal const val SCROLL_NOTCH = 1f

private val HUB_GAP = 8.dp
private val HOVER_POP = 3.dp
private val HALO_STEP = 1.5.dp
private val SHADOW_DROP = 2.dp

/**
 * Remembers a [RadialMenuState] that survives recomposition.
 */
@ExperimentalDesignUiApi
@Composable
fun rememberRadialMenuState(): RadialMenuState {
    // remember keeps this instance only while the call stays in the composition. Leaving it yields
    // a fresh state.
    return remember { RadialMenuState() }
}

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
    hint: String? = if (onDismiss == null && input == RadialMenuInput.Pointer) null else input?.let { RadialMenuDefaults.hint(it) },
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
    center: (@Composable (item: RadialMenuItem?) -> Unit)? = null,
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
        // select() closes with the highlighted slot as the pick, so the select sound plays.
        val index = state.select()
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
                                // Hover aims at the slot under the cursor, in dp from the centre.
                                PointerEventType.Move, PointerEventType.Enter -> event.changes.firstOrNull()?.let {
                                    val aim = (it.position - Offset(size.width / 2f, size.height / 2f)) / density
                                    state.aimAt(aim.x, aim.y)
                                }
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
        RadialMenuBoxContent(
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

private val DOT_SIZE = 5.dp
private val ACTIVE_DOT_WIDTH = 15.dp
private val DOT_MILLIS = 180

/**
 * Paginator dots: one dot per page, the [index]-th active (widens into an accent pill).
 * [framed] wraps the dots in the layered popup surface; [glass] is passed on to that surface.
 */
@ExperimentalDesignUiApi
@Composable
fun PageDots(
    count: Int,
    index: Int,
    modifier: Modifier = Modifier,
    framed: Boolean = false,
    glass: Boolean = true,
) {
    val theme = PolyTheme.current
    val spacing = theme.spacing
    // The label is one-based, so index 0 of 3 pages reads "Page 1 of 3".
    val label = layoutString("oneconfig.ui.radial.page", "Page %s of %s", index + 1, count)
    // Padding comes after the surface so it sits inside the frame.
    val surface = if (framed) {
        Modifier
            .layeredPopupSurface(theme.popupShape, glass, glass)
            .padding(horizontal = spacing.m, vertical = spacing.s)
    } else {
        Modifier
    }
    Row(
        modifier = modifier.then(surface).a11y(label, A11yRole.ProgressBar, null, null, null, false),
        horizontalArrangement = Arrangement.spacedBy(spacing.xs),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A count of zero or less draws no dots, and an index outside 0 until count leaves every
        // dot inactive.
        repeat(count) { PageDot(active = it == index) }
    }
}

@Composable
private fun PageDot(active: Boolean) {
    val theme = PolyTheme.current
    // Only the width animates, 5dp to 15dp over 180 ms; the fixed 5dp height turns the active dot
    // into a pill.
    val width by Motion.animateDpAsState(
        if (active) ACTIVE_DOT_WIDTH else DOT_SIZE,
        tween(DOT_MILLIS),
        "pageDot",
    )
    val dim = theme.textColorSecondary
    // Inactive dots scale the secondary text alpha by the disabled alpha rather than replacing it.
    Box(
        Modifier
            .width(width)
            .height(DOT_SIZE)
            .clip(theme.shapes.pill)
            .background(if (active) PolyTheme.accent else dim.copy(alpha = dim.alpha * theme.disabledAlpha)),
    )
}

public enum class RadialMenuRenderTier { Opaque, Glass, Capture }

public enum class RadialMenuTextQuality { Crisp, Snapped, Smooth }

public val LocalRadialMenuSounds: ProvidableCompositionLocal<RadialMenuSounds> =
    staticCompositionLocalOf { RadialMenuSounds() }

public val LocalRadialMenuVisible: ProvidableCompositionLocal<Boolean> =
    staticCompositionLocalOf { true }

public val LocalRadialMenuRenderTier: ProvidableCompositionLocal<RadialMenuRenderTier> =
    staticCompositionLocalOf { RadialMenuRenderTier.Glass }

private const val OPAQUE_SURFACE_ALPHA: Float = 0.96f

@Composable
private fun RadialMenuSoundEffects(state: RadialMenuState, sounds: RadialMenuSounds) {
    LaunchedEffect(Unit) { sounds.open?.let { playUiSound(it) } }
    // A plain IntArray holds the previous index, so updating it never triggers recomposition. It
    // starts at -1, meaning nothing is highlighted.
    val lastHighlighted = remember { intArrayOf(-1) }
    LaunchedEffect(state.highlighted) {
        val now = state.highlighted
        // The sound plays only when entering a real slice that differs from the last one, and never
        // while the menu is closing.
        if (now >= 0 && now != lastHighlighted[0] && !state.closing) {
            sounds.highlight?.let { playUiSound(it) }
        }
        lastHighlighted[0] = now
    }
    LaunchedEffect(state.closing) {
        if (!state.closing) return@LaunchedEffect
        // A non-negative picked index means a slice was chosen, so select plays; otherwise dismiss
        // plays.
        val sound = if (state.picked >= 0) sounds.select else sounds.dismiss
        sound?.let { playUiSound(it) }
    }
}

/**
 * Number keys map to zero-based slots, with Zero as the tenth slot (9). Any other key gives null.
 */
private fun numberKey(key: Key): Int? = when (key) {
    Key.One, Key.NumPad1 -> 0
    Key.Two, Key.NumPad2 -> 1
    Key.Three, Key.NumPad3 -> 2
    Key.Four, Key.NumPad4 -> 3
    Key.Five, Key.NumPad5 -> 4
    Key.Six, Key.NumPad6 -> 5
    Key.Seven, Key.NumPad7 -> 6
    Key.Eight, Key.NumPad8 -> 7
    Key.Nine, Key.NumPad9 -> 8
    Key.Zero, Key.NumPad0 -> 9
    else -> null
}

private val SURFACE_ALPHA: Float = OPAQUE_SURFACE_ALPHA

private const val HUB_ALPHA: Float = 0.6f

private const val EMPTY_SURFACE_ALPHA: Float = 0.5f

private const val HINT_SCALE: Float = 0.7f

private fun wheelColors(
    theme: PolyThemeData,
    glass: Boolean,
    backdropAlphaOverride: Float?,
    hubAlphaOverride: Float?,
): WheelColors {
    val base = theme.popupBackground
    // An override always wins. Glass and Pixel keep the theme alpha. Any other surface is raised to
    // at least 0.96.
    val surface = when {
        backdropAlphaOverride != null -> base.copy(alpha = backdropAlphaOverride)
        glass -> base
        theme.style == ThemeStyle.Pixel -> base
        base.alpha >= SURFACE_ALPHA -> base
        else -> base.copy(alpha = SURFACE_ALPHA)
    }
    val hub = when {
        hubAlphaOverride != null -> base.copy(alpha = hubAlphaOverride)
        // With no override and no glass, the hub is at least 0.6 opaque.
        backdropAlphaOverride == null && !glass && surface.alpha < HUB_ALPHA -> surface.copy(alpha = HUB_ALPHA)
        else -> surface
    }
    return WheelColors(
        surface = surface,
        hub = hub,
        emptySlice = surface.copy(alpha = surface.alpha * EMPTY_SURFACE_ALPHA),
        backdropTint = null,
    )
}

// Square icons are sized to a whole multiple of this many device pixels.
private const val PIXEL_ICON_CELLS: Int = 8

private val ICON_SIZE: Dp = 28.dp

private const val PIXEL_ICON_ROUND_UP: Float = 0.5f

@Composable
private fun wheelText(
    theme: PolyThemeData,
    square: Boolean,
    ratio: Float,
): WheelText {
    // For square rendering, rounds the font size to whole pixels at the wheel's scale.
    fun TextStyle.snapped(density: Density): TextStyle {
        // Non-sp sizes such as em or unspecified are left unchanged.
        if (!square || !fontSize.isSp) return this
        val pxPerSp = with(density) { 1.sp.toPx() } * ratio
        // Rounding is half-up with a minimum of 1px. At 13sp with 1.5px per sp, 19.5px becomes 20px,
        // about 13.33sp.
        val px = (fontSize.value * pxPerSp).roundToInt().coerceAtLeast(1)
        return copy(fontSize = (px / pxPerSp).sp)
    }

    val type = theme.typography
    val density = LocalDensity.current
    val labelStyle = type.label.snapped(density)
    return WheelText(
        label = labelStyle,
        number = type.caption.snapped(density),
        eyebrow = type.eyebrow.snapped(density),
        headline = type.body.copy(fontWeight = FontWeight.SemiBold).snapped(density),
        detail = type.caption.snapped(density),
        hint = type.caption.copy(fontSize = type.caption.fontSize * HINT_SCALE).snapped(density),
    )
}

@Composable
private fun wheelIconSize(square: Boolean, ratio: Float): Dp {
    if (!square) return ICON_SIZE
    val pxPerDp = LocalDensity.current.density * ratio
    val targetPx = ICON_SIZE.value * pxPerDp
    val cellPx = targetPx / PIXEL_ICON_CELLS
    // Rounds to the nearest whole cell, with at least 1. At density 1.5 and ratio 1, 42px gives 5.25
    // cells, so 5 cells, 40px, about 26.67dp.
    val scale = (cellPx + PIXEL_ICON_ROUND_UP).toInt().coerceAtLeast(1)
    return (scale * PIXEL_ICON_CELLS / pxPerDp).dp
}

@Immutable
private data class WheelColors(
    val surface: Color,
    val hub: Color,
    val emptySlice: Color,
    val backdropTint: Color?,
)

@Stable
private data class WheelText(
    val label: TextStyle,
    val number: TextStyle,
    val eyebrow: TextStyle,
    val headline: TextStyle,
    val detail: TextStyle,
    val hint: TextStyle,
)

private val HOVER_MILLIS: Int = 140

// Upper bound, in px, for the blur radius of a glass backdrop.
private val MAX_GLASS_RADIUS_PX: Float = with(androidx.compose.ui.unit.Density(1f)) { 22.dp.toPx() }

/** Per-wedge hover pop 0..1, animated smoothly as the hovered slot changes. */
@Composable
private fun hoverPops(
    count: Int,
    active: Int,
): List<State<Float>> = (0 until count).map { i ->
    Motion.animateFloatAsState(if (i == active) 1f else 0f, tween(HOVER_MILLIS), "radialPop")
}

/** Whether [radius], scaled by [ratio] and converted to px, stays within [MAX_GLASS_RADIUS_PX]. */
@Composable
private fun fitsGlass(
    radius: Dp,
    ratio: Float,
): Boolean = with(LocalDensity.current) { radius.toPx() * ratio <= MAX_GLASS_RADIUS_PX }

internal fun midAngle(
    index: Int,
    sector: Float,
): Double = Math.toRadians(index * sector - 90.0)

/**
 * This is 1 on the axes and about 0.707 on the diagonals.
 */
private fun squareReach(angle: Double): Float = max(abs(cos(angle)), abs(sin(angle))).toFloat()

/** One ring of wedges, drawn from the theme's colors, shadow and button shape. */
@Composable
private fun WheelRing(
    items: List<RadialMenuItem>,
    pops: List<State<Float>>,
    sector: Float,
    outer: Dp,
    inner: Dp,
    colors: WheelColors,
    glass: Boolean,
    square: Boolean,
) {
    val theme = PolyTheme.current
    val accent = PolyTheme.accent
    val border = theme.borderColor
    val shadow = theme.shadowColor
    // Square wheels always get a shadow, whatever the theme says.
    val shadowed = theme.shadowEnabled || square
    // This is null when the theme's button shape has no corners to take a radius from.
    val cornerShape = theme.buttonShape as? CornerBasedShape
    val enabled = items.map { it.enabled }
    Spacer(
        Modifier.size(outer * 2).drawWithCache {
            wheelRingDrawCache(
                cornerShape, square, outer, inner, enabled, shadow, sector,
                shadowed, glass, pops, colors, accent, border,
            )
        },
    )
}

/**
 * Builds the ring's wedge outlines once per size and draws them every frame: under opaque wedges a
 * soft halo and a dropped shadow, then each wedge's fill (the empty-slice colour when disabled,
 * blending toward the accent as it pops) and its hairline border. A hovered wedge moves out by up
 * to [HOVER_POP] along its middle.
 */
private fun CacheDrawScope.wheelRingDrawCache(
    cornerShape: CornerBasedShape?,
    square: Boolean,
    outer: Dp,
    inner: Dp,
    enabled: List<Boolean>,
    shadow: Color,
    sector: Float,
    shadowed: Boolean,
    glass: Boolean,
    pops: List<State<Float>>,
    colors: WheelColors,
    accent: Color,
    border: Color,
): DrawResult {
    val center = Offset(size.width / 2f, size.height / 2f)
    val pop = HOVER_POP.toPx()
    // The pop must stay inside the Spacer, so the wedges are drawn that much inside the outer radius.
    val outerPx = outer.toPx() - pop
    val innerPx = inner.toPx()
    val halfGap = WEDGE_GAP.toPx() / 2f
    val corner = cornerShape?.topStart?.toPx(size, this) ?: 0f
    val half = Math.toRadians(sector / 2.0)
    val wedges = enabled.indices.map { i ->
        val mid = midAngle(i, sector)
        if (square) squareWedgePath(center, innerPx, outerPx, mid - half, mid + half, halfGap)
        else wedgePath(center, innerPx, outerPx, mid - half, mid + half, halfGap, corner)
    }
    val hairline = 1.dp.toPx()
    val drop = SHADOW_DROP.toPx()
    val haloStep = HALO_STEP.toPx()
    return onDrawBehind {
        wedges.forEachIndexed { i, path ->
            val p = pops.getOrNull(i)?.value ?: 0f
            val mid = midAngle(i, sector)
            val lift = Offset((cos(mid) * pop * p).toFloat(), (sin(mid) * pop * p).toFloat())
            translate(lift.x, lift.y) {
                if (shadowed && !glass) {
                    for (ring in HALO_RINGS downTo 1) {
                        drawPath(path, shadow.copy(alpha = HALO_ALPHA), style = Stroke(width = haloStep * ring * 2f))
                    }
                    translate(0f, drop) { drawPath(path, shadow.copy(alpha = SHADOW_ALPHA)) }
                }
                val fill = if (enabled[i]) {
                    lerp(colors.surface, accent, p)
                } else {
                    colors.emptySlice
                }
                drawPath(path, fill)
                drawPath(path, border, style = Stroke(width = hairline))
            }
        }
    }
}

/**
 * Closed wedge between [inner] and [outer] from [start] to [end], its straight edges inset by [halfGap]
 * and its corners rounded by up to [corner].
 */
private fun wedgePath(
    center: Offset,
    inner: Float,
    outer: Float,
    start: Double,
    end: Double,
    halfGap: Float,
    corner: Float,
): Path {
    // An edge kept halfGap from the radial line through start crosses a circle of radius r at
    // asin(halfGap / r) past start. For example, halfGap 4 and outer 80 give about 0.05 rad.
    val os = start + Math.asin((halfGap / outer).toDouble())
    val oe = end - Math.asin((halfGap / outer).toDouble())
    // The inner radius may be smaller than halfGap, and asin of a ratio above 1 is NaN, so the
    // ratio is capped at 1.
    val ist = start + Math.asin((halfGap / inner).coerceAtMost(1f).toDouble())
    val ie = end - Math.asin((halfGap / inner).coerceAtMost(1f).toDouble())
    // corners stay within a third of the ring's width and of the inner arc, so the straight edges survive
    val innerArc = (ie - ist).coerceAtLeast(0.0) * inner
    val c = corner.coerceAtMost((outer - inner) / 3f).coerceAtMost((innerArc / 3.0).toFloat()).coerceAtLeast(0f)
    val path = Path()
    // start edge, outward
    val sOut = startEdge(start, halfGap, center, inner + c)
    path.moveTo(sOut.x, sOut.y)
    val os0 = startEdge(start, halfGap, center, outer - c)
    path.lineTo(os0.x, os0.y)
    // outer arc, then the end edge inward
    val os1 = os + c / outer
    val oe1 = oe - c / outer
    // The control point is the sharp corner, so the curve rounds it off.
    path.quadraticTo(startEdge(start, halfGap, center, outer).x, startEdge(start, halfGap, center, outer).y, polar(center, outer, os1).x, polar(center, outer, os1).y)
    arc(path, center, outer, os1, oe1)
    val c2 = endEdge(end, halfGap, center, outer)
    val c3 = endEdge(end, halfGap, center, outer - c)
    path.quadraticTo(c2.x, c2.y, c3.x, c3.y)
    val ef0 = endEdge(end, halfGap, center, inner + c)
    path.lineTo(ef0.x, ef0.y)
    // inner arc, back to the start
    val ief1 = ie - c / inner
    val ist1 = ist + c / inner
    path.quadraticTo(endEdge(end, halfGap, center, inner).x, endEdge(end, halfGap, center, inner).y, polar(center, inner, ief1).x, polar(center, inner, ief1).y)
    arc(path, center, inner, ief1, ist1)
    path.quadraticTo(startEdge(start, halfGap, center, inner).x, startEdge(start, halfGap, center, inner).y, sOut.x, sOut.y)
    path.close()
    return path
}

private fun squareWedgePath(
    center: Offset,
    inner: Float,
    outer: Float,
    start: Double,
    end: Double,
    halfGap: Float,
): Path {
    // Build the wedge as straight segments along the square perimeter: the outer
    // square from `start` to `end` through the square corners in between, then back
    // along the inner square. The radial edges are shifted by `halfGap` into the
    // wedge so that neighbouring wedges are separated by a small gap.

    // Point where the ray at `angle` meets the square of half-size `half`.
    fun corner(half: Float, angle: Double): Offset {
        val cosA = cos(angle).toFloat()
        val sinA = sin(angle).toFloat()
        val kx = if (cosA != 0f) half / abs(cosA) else Float.MAX_VALUE
        val ky = if (sinA != 0f) half / abs(sinA) else Float.MAX_VALUE
        // The nearer side wins, and Float.MAX_VALUE keeps an axis-parallel ray off the sides it
        // never meets. At 45° with half 10, k ≈ 14.14, giving (10, 10) from center.
        val k = min(kx, ky)
        return Offset(center.x + cosA * k, center.y + sinA * k)
    }

    // Point where the ray at `angle`, moved sideways by `shift`, meets the square
    // of half-size `half`.
    fun cut(half: Float, angle: Double, shift: Float): Offset {
        val cosA = cos(angle).toFloat()
        val sinA = sin(angle).toFloat()
        val ox = -sinA * shift
        // (-sin, cos) points toward increasing angle.
        val oy = cosA * shift
        val kx = if (cosA != 0f) (sign(cosA) * half - ox) / cosA else Float.MAX_VALUE
        val ky = if (sinA != 0f) (sign(sinA) * half - oy) / sinA else Float.MAX_VALUE
        val k = min(kx, ky)
        return Offset(center.x + ox + cosA * k, center.y + oy + sinA * k)
    }

    // Square corners strictly between start and end.
    val firstCorner = floor((start - EIGHTH) / QUARTER).toInt() + 1
    // Corners sit at π/4 + n·π/2. floor + 1 skips a corner equal to start, so start = π/4 gives
    // 3π/4 first.
    val cornerAngles = generateSequence(firstCorner) { it + 1 }
        .map { EIGHTH + it * QUARTER }
        .takeWhile { it < end }
        .toList()

    val path = Path()
    // Shift is positive at start and negative at end, so both radial edges move into the wedge.
    val outerStart = cut(outer, start, halfGap)
    path.moveTo(outerStart.x, outerStart.y)
    for (angle in cornerAngles) {
        val corner = corner(outer, angle)
        path.lineTo(corner.x, corner.y)
    }
    val outerEnd = cut(outer, end, -halfGap)
    path.lineTo(outerEnd.x, outerEnd.y)
    val innerEnd = cut(inner, end, -halfGap)
    path.lineTo(innerEnd.x, innerEnd.y)
    // Reversed so the outline doesn't cross itself.
    for (angle in cornerAngles.asReversed()) {
        val corner = corner(inner, angle)
        path.lineTo(corner.x, corner.y)
    }
    val innerStart = cut(inner, start, halfGap)
    path.lineTo(innerStart.x, innerStart.y)
    path.close()
    return path
}

/** Keycap-number opacity, relative to the label colour. */
private val NUMBER_ALPHA = 0.42f

/** Breathing room each side between a wedge label and the seam that borders it. */
private val WEDGE_GAP = 4.dp

/** The narrowest room a wedge label is given. */
private val SLOT_MIN_WIDTH = 30.dp

/** Extra width taken off the chord budget of a wedge label. */
private val SLOT_INSET = 0.dp

@Composable
private fun WheelSlot(
    item: RadialMenuItem,
    index: Int,
    hovered: Boolean,
    sector: Float,
    pop: State<Float>,
    outer: Dp,
    inner: Dp,
    square: Boolean,
    iconSize: Dp,
    showNumber: Boolean,
    text: WheelText,
    slot: (@Composable (RadialMenuItem, Int, hovered: Boolean, contentColor: Color) -> Unit)?,
) {
    val theme = PolyTheme.current
    val spacing = theme.spacing
    val ink = when {
        hovered -> theme.accentTextColor
        item.enabled -> theme.textColor
        else -> theme.textColorSecondary
    }
    // Direction from the wheel centre to the middle of this wedge.
    val angle = midAngle(index, sector)
    val dirX = cos(angle).toFloat()
    val dirY = sin(angle).toFloat()
    // Halfway between the rings; in square mode pushed out toward the square's edge.
    val base = (outer + inner) / 2
    val radius = if (square) base / squareReach(angle) else base
    // Chord of one wedge at the mid ring, minus the gaps to its seams, capped by
    // the ring depth and never narrower than SLOT_MIN_WIDTH.
    val retained = (2.0 * sin(PI / max(2.0, 360.0 / sector))).toFloat()
    // retained is the chord factor 2·sin(π/n) for n wedges, with n held at 2 or more so it never
    // exceeds 2. For a 45° sector, n is 8 and the factor is about 0.765. With a 60dp mid ring,
    // that gives a chord of about 45.9dp, and removing both gaps leaves about 37.9dp.
    val slotWidth = min(base * retained - WEDGE_GAP * 2 - SLOT_INSET, (outer - inner) * 1.4f)
        .coerceAtLeast(SLOT_MIN_WIDTH)
    val disabledAlpha = theme.disabledAlpha
    Column(
        modifier = Modifier
            .offset {
                // Places the block along the wedge direction at the slot radius.
                val r = radius.toPx()
                IntOffset((dirX * r).roundToInt(), (dirY * r).roundToInt())
            }
            .width(slotWidth)
            .graphicsLayer {
                // Grows out from the wheel centre along this wedge as the menu pops open.
                val p = pop.value
                scaleX = p
                scaleY = p
                // Puts the pivot on the block edge that faces the wheel centre. A wedge pointing
                // right (dirX 1, dirY 0) pivots at (0, 0.5), its left edge.
                transformOrigin = TransformOrigin(0.5f - dirX / 2f, 0.5f - dirY / 2f)
                // Disabled slots fade to disabledAlpha of the pop value. The clamp keeps alpha
                // within 0..1 even if pop leaves that range.
                alpha = (if (item.enabled) p else p * disabledAlpha).coerceIn(0f, 1f)
            },
        verticalArrangement = Arrangement.spacedBy(spacing.xxs),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        if (slot != null) {
            // A custom slot replaces the icon, the label and the key number.
            slot(item, index, hovered, ink)
        } else {
            val drawIcon = item.drawIcon
            // drawIcon wins over icon when both are set.
            if (drawIcon != null) {
                WheelIcon(drawIcon, ink, square, iconSize)
            } else if (item.icon != null) {
                Icon(item.icon, null, Modifier.size(iconSize), ink)
            }
            Row(
                horizontalArrangement = Arrangement.spacedBy(spacing.xs),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                item.dot?.let { dot ->
                    Box(
                        Modifier
                            .size(StatusDotDefaults.size)
                            .clip(theme.shapes.circle)
                            .background(dot),
                    )
                }
                // The label wraps to at most two lines inside the slot width.
                LayoutText(
                    item.label,
                    text.label,
                    ink,
                    Modifier.widthIn(max = slotWidth),
                    maxLines = 2,
                    align = TextAlign.Center,
                )
            }
            // Only the first MAX_NUMBER_KEYS wedges get a key. Index 0 shows 1, index 8 shows 9,
            // and index 9 wraps to 0.
            if (showNumber && index < MAX_NUMBER_KEYS) {
                // The number's alpha scales the ink's own alpha, so it stays proportionally
                // fainter on secondary and accent colours.
                LayoutText(
                    text = ((index + 1) % MAX_NUMBER_KEYS).toString(),
                    style = text.number,
                    color = ink.copy(alpha = ink.alpha * NUMBER_ALPHA),
                    maxLines = 1,
                    align = TextAlign.Center,
                )
            }
        }
    }
}

/** Draws a slice icon at a fixed dp size. Square icons draw against the origin recorded when they are
 * placed; other icons draw straight into their box. */
@Composable
private fun WheelIcon(draw: DrawScope.(c: Size, ink: Color) -> Unit, ink: Color, square: Boolean, iconSize: Dp) {
    // Written from onPlaced, read by the following drawBehind.
    val origin = remember { FloatArray(2) }
    // Spacer has no content, so the icon exists only as what drawBehind paints inside this
    // iconSize box.
    Spacer(
        Modifier
            .size(iconSize)
            // Only square icons track their placement; the origin is their top-left in root coordinates.
            .then(if (square) Modifier.onPlaced { origin[0] = it.positionInRoot().x; origin[1] = it.positionInRoot().y } else Modifier)
            .drawBehind {
                if (square) {
                    // Square icons are shifted onto whole pixels from the recorded origin.
                    val cx = origin[0]; val cy = origin[1]
                    // An origin x of 10.4 shifts the icon by -0.4 px so it starts on pixel 10.
                    // The size handed to draw stays the box size.
                    translate(left = cx.roundToInt() - cx, top = cy.roundToInt() - cy) { draw(size, ink) }
                } else draw(size, ink)
            },
    )
}

/** The hint line sits at this alpha of the secondary text colour. */
private val HINT_ALPHA = 0.78f

/** The wheel's centre: either the consumer's [center] content or the hovered item's / title's text lines. */
@Composable
private fun WheelHub(
    hovered: RadialMenuItem?,
    title: String?,
    subtitle: String?,
    eyebrow: String?,
    hint: String?,
    hub: Dp,
    shape: Shape,
    surface: Color,
    glass: Boolean,
    text: WheelText,
    center: (@Composable (hovered: RadialMenuItem?) -> Unit)?,
) {
    val theme = PolyTheme.current
    val spacing = theme.spacing
    // Padding comes last, so it insets only the text, not the clipped background or the border.
    Box(
        modifier = Modifier
            .size(hub)
            .then(if (glass) Modifier.polyGlassSurface(shape, true) else Modifier)
            .clip(shape)
            .background(surface)
            .border(1.dp, theme.borderColor, shape)
            .padding(horizontal = spacing.l + spacing.xxs, vertical = spacing.l),
        contentAlignment = Alignment.Center,
    ) {
        // The consumer owns the entire centre, so none of the slots render.
        if (center != null) {
            center(hovered)
            // This returns from the Box content only.
            return@Box
        }
        // The hovered item takes the centre while one is highlighted.
        val headline = hovered?.label ?: title
        // A hovered item's detail replaces the subtitle even when that detail is null, so the
        // subtitle never shows under a hovered label. The headline, by contrast, falls back to the
        // title.
        val detail = if (hovered != null) hovered.detail else subtitle
        val secondary = theme.textColorSecondary
        Column(
            verticalArrangement = Arrangement.spacedBy(spacing.xxs),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            if (eyebrow != null) {
                // Locale.ROOT keeps the uppercased eyebrow the same on every device locale.
                LayoutText(
                    text = eyebrow.uppercase(Locale.ROOT),
                    style = text.eyebrow,
                    color = secondary,
                    maxLines = 1,
                    align = TextAlign.Center,
                )
            }
            if (headline != null) {
                LayoutText(
                    text = headline,
                    style = text.headline,
                    color = theme.textColor,
                    maxLines = 2,
                    align = TextAlign.Center,
                )
            }
            if (detail != null) {
                LayoutText(
                    text = detail,
                    style = text.detail,
                    color = secondary,
                    maxLines = 2,
                    align = TextAlign.Center,
                )
            }
            // Each slot is skipped when null, so spacedBy only puts gaps between lines that
            // actually render.
            if (hint != null) {
                // The hint alpha scales the secondary colour's own alpha rather than replacing it,
                // e.g. 0.5 × 0.78 = 0.39, so the hint stays fainter than the detail.
                LayoutText(
                    text = hint,
                    style = text.hint,
                    color = secondary.copy(alpha = secondary.alpha * HINT_ALPHA),
                    maxLines = 2,
                    align = TextAlign.Center,
                )
            }
        }
    }
}

/** Upper bound on the spring's per-frame time step, in seconds. */
private val MAX_SPRING_STEP = 1f / 30f
private val CURSOR_OUTLINE_ALPHA = 0.25f
/** Width of the band at its root (near the hub) and at its tip. */
private val BAND_ROOT = 14.dp
private val BAND_TIP = 2.dp
private val BAND_ALPHA = 0.85f
/** How much the band's root thins as the knob stretches. */
private val BAND_THIN = 0.97f

/** Point where a band towards [tip] leaves the hub, or null when the tip is still inside it. */
private fun bandStart(tip: Offset, hubPx: Float, isSquare: Boolean): Offset? {
    val len = tip.getDistance()
    // A tip at the centre has no direction, so this also keeps the division below from dividing by
    // zero.
    if (len < 0.001f) return null
    val dir = tip / len
    // On a square hub the edge lies farther out off-axis, at hubPx / max(|x|, |y|) along the
    // direction. With hubPx 10 and a diagonal of (0.707, 0.707) that is about 14.1 instead of 10.
    val start = if (isSquare) hubPx / max(abs(dir.x), abs(dir.y)) else hubPx
    return if (len > start) dir * start else null
}

/** Draws a tapered band from the hub edge out to [tip], measured from [center]. */
private fun DrawScope.drawRoundBand(
    path: Path,
    center: Offset,
    tip: Offset,
    hubPx: Float,
    stretch: Float,
    color: Color,
) {
    val startCenter = bandStart(tip, hubPx, isSquare = false) ?: return
    // bandStart returned non-null, so the distance here is never zero.
    val dir = tip / tip.getDistance()
    val normal = Offset(-dir.y, dir.x)
    // The root narrows as stretch grows. At stretch 0.5, heart is 0.515, so the 14dp root is about
    // 7.2dp wide.
    val heart = 1f - BAND_THIN * stretch
    val rootHalf = BAND_ROOT.toPx() * heart / 2f
    val tipHalf = BAND_TIP.toPx() / 2f
    val p0 = center + startCenter
    val p1 = center + tip
    // The same Path is reused on every draw, so it is cleared first.
    path.reset()
    path.moveTo(p0.x + normal.x * rootHalf, p0.y + normal.y * rootHalf)
    path.lineTo(p1.x + normal.x * tipHalf, p1.y + normal.y * tipHalf)
    path.lineTo(p1.x - normal.x * tipHalf, p1.y - normal.y * tipHalf)
    path.lineTo(p0.x - normal.x * rootHalf, p0.y - normal.y * rootHalf)
    path.close()
    drawPath(path, color)
}

@Composable
private fun WheelCursor(
    state: RadialMenuState,
    isSquare: Boolean,
    hubRadius: Dp,
    outer: Dp,
    modifier: Modifier,
) {
    val accent = PolyTheme.accent
    val sh = PolyTheme.current
    // Square wedges always shadow.
    val shadowColor = sh.shadowColor.takeIf { sh.shadowEnabled || isSquare }
    val ink = sh.onMedia
    val outline = ink.copy(alpha = CURSOR_OUTLINE_ALPHA)
    val innerOutline = sh.onMediaShadow.copy(alpha = CURSOR_OUTLINE_ALPHA)
    val band = accent.copy(alpha = accent.alpha * BAND_ALPHA)
    val reduceMotion = Motion.reduced
    val spring = remember(state) { KnobSpring() }
    val bandPath = remember { Path() }
    LaunchedEffect(state, reduceMotion) {
        // The chase is motion: with reduced motion it never runs.
        if (reduceMotion) return@LaunchedEffect
        var lastTime = System.nanoTime()
        while (true) {
            withFrameNanos {
                // Wall-clock dt, capped so a long gap between frames cannot jump the knob.
                val now = System.nanoTime()
                // A 100 ms gap still advances the spring by only 1/30 s. The lower bound keeps dt
                // from going negative.
                val dt = ((now - lastTime) / 1.0e9f).coerceIn(0f, MAX_SPRING_STEP)
                lastTime = now
                // While closing, the knob is pulled back to the hub.
                val knobTarget = if (state.closing) Offset.Zero else state.pointer
                spring.step(knobTarget, dt)
            }
        }
    }
    Spacer(
        modifier = modifier.drawBehind {
            val hubPx = hubRadius.toPx()
            val center = Offset(size.width / 2f, size.height / 2f)
            // Reduced motion draws the cursor at the pointer instead of the spring knob. Both are dp
            // offsets from the center.
            val tip = (if (reduceMotion) state.pointer else spring.position) * density
            val limit = outer.toPx()
            val reach = tip.getDistance()
            // How far past the hub the knob is pulling, 0..1; the divisor stays at least 1px.
            val stretch = ((reach - hubPx) / (limit - hubPx).coerceAtLeast(1f)).coerceIn(0f, 1f)
            // The cursor is clamped to the outer radius along the same direction. A tip 200px out
            // with a 100px limit is drawn at 100px.
            val cursor = if (reach > limit) tip / reach * limit else tip
            if (!isSquare) {
                drawRoundBand(bandPath, center, cursor, hubPx, stretch, band)
            }
            val dot = center + cursor
            val radius = hubPx / 4f
            // The shadow is drawn first and 2dp larger, so it shows only as a rim around the knob.
            if (shadowColor != null) {
                drawCircle(color = shadowColor, radius = radius + 2.dp.toPx(), center = dot)
            }
            drawCircle(color = accent, radius = radius, center = dot)
            // The wider stroke goes down first, so the 1dp outline sits centred over it.
            drawCircle(
                color = innerOutline,
                radius = radius,
                center = dot,
                style = Stroke(width = 2.dp.toPx()),
            )
            drawCircle(
                color = outline,
                radius = radius,
                center = dot,
                style = Stroke(width = 1.dp.toPx()),
            )
            drawCircle(color = ink, radius = radius / 3f, center = dot)
        },
    )
}

private val HIDDEN_SCALE = 0.78f

private val CURSOR_ARM_UNITS = 3
private const val ARC_STEP_DEG = 3.0
private const val GLYPH_EM = 8

private val CURSOR_DOT = 3.dp
private val CURSOR_RING = 1.5.dp
private val CURSOR_SHADOW = 5.dp
private val BAND_PIXEL_ROOT = 7f
private val BAND_PIXEL_TIP = 2f
/** How much the pixel band's root thins as the knob stretches. */
private val BAND_PIXEL_THIN = 0.6f
private val CURSOR_SHADOW_ALPHA = 0.4f

private fun readLatestSelect(latestSelect: State<((Int) -> Unit)?>): ((Int) -> Unit)? = latestSelect.value

private fun readLatestDismiss(latestDismiss: State<(() -> Unit)?>): (() -> Unit)? = latestDismiss.value

private fun readLatestScroll(latestScroll: State<((Int) -> Unit)?>): ((Int) -> Unit)? = latestScroll.value

internal fun pick(state: RadialMenuState, latestSelect: State<((Int) -> Unit)?>, latestDismiss: State<(() -> Unit)?>) {
    val index = state.select()
    // A negative index means nothing was selected, so dismiss runs instead. The callbacks are read
    // at call time, so the current value of each State is used.
    if (index >= 0) readLatestSelect(latestSelect)?.invoke(index) else readLatestDismiss(latestDismiss)?.invoke()
}

private fun pageDotWidth(width: State<Dp>): Dp = width.value

private fun snappedWheelText(
    textStyle: TextStyle,
    square: Boolean,
    density: Density,
    ratio: Float,
): TextStyle {
    if (!square || !textStyle.fontSize.isSp) return textStyle
    // For pixel-art wheels, snap the font size to a whole multiple of the glyph height in pixels,
    // then convert back to sp.
    val pxPerSp = density.density * density.fontScale * ratio
    // Example: 14sp at density 2, fontScale 1 and ratio 1 gives 28px, which is 3.5 glyphs. That
    // rounds to 4, so the result is 32px, or 16sp. The result is never below one glyph height.
    val multiple = (textStyle.fontSize.value * pxPerSp / GLYPH_EM).roundToInt().coerceAtLeast(1)
    return textStyle.copy(fontSize = (multiple * GLYPH_EM / pxPerSp).sp)
}

private fun polar(center: Offset, r: Float, a: Double) = Offset(
    center.x + (cos(a) * r).toFloat(),
    center.y + (sin(a) * r).toFloat(),
)

/**
 * Moves the edge inward by the angle asin(halfGap / r), so the gap keeps a width of halfGap on
 * each side at radius r. The ratio is clamped to 1 because asin is undefined above 1 when r is
 * smaller than halfGap.
 */
private fun startEdge(start: Double, halfGap: Float, center: Offset, r: Float) =
    polar(center, r, start + asin(min((halfGap / r).toDouble(), 1.0)))

private fun endEdge(end: Double, halfGap: Float, center: Offset, r: Float) =
    polar(center, r, end - asin(min((halfGap / r).toDouble(), 1.0)))

private fun arc(path: Path, center: Offset, r: Float, from: Double, to: Double) {
    // Splits the arc into straight segments of at most ARC_STEP_DEG. For example, a 90 degree arc
    // gives 30 segments. The loop starts at 1 because the path is expected to be at the from point
    // already.
    val steps = max(1, ceil(Math.toDegrees(abs(to - from)) / ARC_STEP_DEG).toInt())
    for (s in 1..steps) {
        val point = polar(center, r, from + (to - from) * s / steps)
        path.lineTo(point.x, point.y)
    }
}

/**
 * Casts a ray from center, shifted sideways by shift along the perpendicular, and returns where it
 * first meets the square of half-size half. The 1e-6 guards skip an axis the ray runs parallel to,
 * which would otherwise divide by zero.
 */
private fun squareWedgeCut(center: Offset, half: Float, angle: Double, shift: Float): Offset {
    val dx = cos(angle).toFloat()
    val dy = sin(angle).toFloat()
    val sx = -dy * shift
    val sy = dx * shift
    var t = Float.MAX_VALUE
    if (abs(dx) > 1e-6f) t = min(t, ((if (dx > 0f) half else -half) - sx) / dx)
    if (abs(dy) > 1e-6f) t = min(t, ((if (dy > 0f) half else -half) - sy) / dy)
    return Offset(center.x + sx + t * dx, center.y + sy + t * dy)
}

private fun squareWedgeCorner(center: Offset, half: Float, angle: Double) =
    Offset(center.x + sign(cos(angle)).toFloat() * half, center.y + sign(sin(angle)).toFloat() * half)

private fun DrawScope.drawPixelCross(ox: Float, oy: Float, thick: Float, reach: Float, color: Color) {
    drawRect(color, Offset(ox - reach, oy - thick / 2f), Size(reach * 2f, thick))
    drawRect(color, Offset(ox - thick / 2f, oy - reach), Size(thick, reach * 2f))
}

private fun DrawScope.drawPixelBand(
    path: Path,
    center: Offset,
    tip: Offset,
    hubPx: Float,
    stretch: Float,
    color: Color,
) {
    // If bandStart gives null, nothing is drawn.
    val start = bandStart(tip, hubPx, true) ?: return
    // The pixel size is at least 1, so the divisions below never divide by zero.
    val pixel = max(1f, 1.dp.toPx().roundToInt().toFloat())
    val a = center + start
    val b = center + tip
    val span = (b - a).getDistance()
    val steps = max(1, (span / pixel).toInt())
    // The root size shrinks as stretch grows. At stretch 1 it is 7 * 0.4 = 2.8 cells, tapering
    // toward BAND_PIXEL_TIP cells at the tip.
    val root = BAND_PIXEL_ROOT * (1f - BAND_PIXEL_THIN * stretch)
    // The path is reused between calls, so earlier rects must be cleared first.
    path.reset()
    for (i in 0..steps) {
        val t = i / steps.toFloat()
        val cells = max(1, (root + (BAND_PIXEL_TIP - root) * t).roundToInt())
        val hit = cells * pixel
        val origin = a + (b - a) * t
        val cx = ((origin.x - hit / 2f) / pixel).roundToInt() * pixel
        val cy = ((origin.y - hit / 2f) / pixel).roundToInt() * pixel
        path.addRect(Rect(cx, cy, cx + hit, cy + hit))
    }
    drawPath(path, color)
}

private fun DrawScope.drawPixelCursor(
    x: Float,
    y: Float,
    fill: Color,
    shadow: Color?,
    ink: Color,
    inkEdge: Color,
) {
    val pixel = max(1f, 1.dp.toPx().roundToInt().toFloat())
    val cx = (x / pixel).roundToInt() * pixel
    val cy = (y / pixel).roundToInt() * pixel
    val arm = CURSOR_ARM_UNITS * pixel
    if (shadow != null) {
        // Draw order sets the layering. The 4-pixel edge cross reaches one pixel past the 2-pixel
        // ink cross on every side, so the edge shows as a one-pixel outline.
        drawPixelCross(cx + pixel, cy + pixel, pixel * 4f, arm + pixel * 2f, shadow.copy(alpha = CURSOR_SHADOW_ALPHA))
    }
    drawPixelCross(cx, cy, pixel * 4f, arm + pixel * 2f, inkEdge)
    drawPixelCross(cx, cy, pixel * 2f, arm + pixel, ink)
    drawRect(fill, Offset(cx - pixel, cy - pixel), Size(pixel * 2f, pixel * 2f))
}

private fun DrawScope.drawRoundCursor(
    x: Float,
    y: Float,
    fill: Color,
    outline: Color,
    shadow: Color?,
) {
    val center = Offset(x, y)
    val dot = CURSOR_DOT.toPx()
    val ring = CURSOR_RING.toPx()
    if (shadow != null) {
        val shadowOffset = CURSOR_RING.toPx()
        drawCircle(shadow.copy(alpha = CURSOR_SHADOW_ALPHA * 0.5f), CURSOR_SHADOW.toPx(), center + Offset(0f, shadowOffset))
        drawCircle(shadow.copy(alpha = CURSOR_SHADOW_ALPHA), dot + ring * 2f, center + Offset(0f, shadowOffset * 0.5f))
    }
    drawCircle(outline, dot + ring, center)
    drawCircle(fill, dot, center)
}

private fun GraphicsLayerScope.applyScaleAndAlpha(visibility: Animatable<Float, AnimationVector1D>) {
    val v = visibility.value
    // Example: v = 0 gives scale 0.78, v = 0.5 gives 0.89, and v = 1 gives 1.
    val scale = HIDDEN_SCALE + (1f - HIDDEN_SCALE) * v
    scaleX = scale
    scaleY = scale
    alpha = v
}

private fun GraphicsLayerScope.applyAlpha(visibility: Animatable<Float, AnimationVector1D>) {
    alpha = visibility.value
}

@Composable
private fun BoxWithConstraintsScope.RadialMenuBoxContent(
    items: List<RadialMenuItem>,
    minDiameter: Dp,
    maxDiameter: Dp,
    state: RadialMenuState,
    square: Boolean,
    visibility: Animatable<Float, AnimationVector1D>,
    below: (@Composable () -> Unit)?,
    theme: PolyThemeData,
    active: Int,
    glass: Boolean,
    pixelRatio: Float,
    shape: Shape,
    colors: WheelColors,
    activeItem: RadialMenuItem?,
    title: String?,
    subtitle: String?,
    eyebrow: String?,
    hint: String?,
    text: WheelText,
    center: (@Composable (hovered: RadialMenuItem?) -> Unit)?,
    showCursor: Boolean,
    showNumbers: Boolean,
    slot: (@Composable (RadialMenuItem, Int, Boolean, Color) -> Unit)?,
) {
    val segmentCount = items.size
    // Zero items would divide by zero, so an empty wheel gets a zero sector angle. Six items give
    // 60 degrees each.
    val sectorAngle = if (segmentCount == 0) 0f else 360f / segmentCount

    // The wheel scales with the window, clamped between the minimum and maximum diameter.
    val wheelDiameter = (minOf(maxWidth, maxHeight) * RadialMenuDefaults.windowShare)
        .coerceIn(minDiameter, maxDiameter)
    val hubDiameter = wheelDiameter * HUB_SHARE
    val outerRadius = wheelDiameter / 2f
    val innerRadius = hubDiameter / 2f + HUB_GAP
    // Plain float in dp units, unlike the Dp radii, because the state receives raw numbers.
    val hubRadius = hubDiameter.value / 2f
    val flags = items.map { it.enabled }
    // Keyed on the enabled flags as a list, so the lambda is rebuilt only when the geometry or
    // some item's enabled state changes. The fourth argument is the ring's mid radius: outer 150
    // and inner 40 give 95.
    val configure = remember(state, outerRadius, square, hubRadius, innerRadius, flags) {
        { state.configure(outerRadius.value, square, hubRadius * DEAD_ZONE_SHARE, (outerRadius.value + innerRadius.value) / 2f, flags) }
    }
    // Runs after every successful composition, keeping the state's hit-testing geometry in step
    // with what is drawn.
    SideEffect(configure)

    Box(
        modifier = Modifier.size(wheelDiameter).graphicsLayer { alpha = visibility.value },
        contentAlignment = Alignment.Center,
    ) {
        val pops = hoverPops(segmentCount, active)
        val fitsWheel = glass && fitsGlass(outerRadius, pixelRatio)
        // Drawn first so the glass sits beneath the ring.
        if (fitsWheel) Box(Modifier.size(wheelDiameter).polyGlassSurface(shape, true))

        // The ring is drawn beneath the slots, the hub and the cursor.
        WheelRing(
            items = items,
            pops = pops,
            sector = sectorAngle,
            outer = outerRadius,
            inner = innerRadius,
            colors = colors,
            glass = glass,
            square = square,
        )
        val iconSize = wheelIconSize(square, pixelRatio)
        items.forEachIndexed { index, item ->
            WheelSlot(
                item = item,
                index = index,
                hovered = index == active,
                sector = sectorAngle,
                pop = pops[index],
                outer = outerRadius,
                inner = innerRadius,
                square = square,
                iconSize = iconSize,
                showNumber = showNumbers,
                text = text,
                slot = slot,
            )
        }
        // Checked against the hub radius on its own, so the hub can use glass even when the wheel
        // is too large for it.
        val fitsHub = glass && fitsGlass(hubDiameter / 2f, pixelRatio)
        WheelHub(
            hovered = activeItem,
            title = title,
            subtitle = subtitle,
            eyebrow = eyebrow,
            hint = hint,
            hub = hubDiameter,
            shape = shape,
            surface = colors.hub,
            glass = fitsHub,
            text = text,
            center = center,
        )
        if (showCursor) WheelCursor(state, square, hubDiameter / 2f, outerRadius, Modifier.matchParentSize())
    }

    // Below-content under the wheel's bottom rim.
    below?.let { content ->
        Box(
            modifier = Modifier
                .offset(y = wheelDiameter / 2f + theme.spacing.l + theme.spacing.xxs)
                .graphicsLayer { alpha = visibility.value },
            contentAlignment = Alignment.TopStart,
        ) {
            content()
        }
    }
}

/**
 * origin holds the cell's pixel position as x then y, and only the square style reads it.
 */
private fun wheelIconDrawBehind(
    square: Boolean,
    origin: FloatArray,
    draw: DrawScope.(size: Size, ink: Color) -> Unit,
    ink: Color,
): DrawScope.() -> Unit = {
    if (square) {
        // Shift the cell onto whole pixels so the square glyph draws crisp.
        val dx = origin[0].roundToInt() - origin[0]
        val dy = origin[1].roundToInt() - origin[1]
        // Example: an origin x of 10.4 rounds to 10, so dx is -0.4 and the glyph lands on pixel
        // 10.
        translate(dx, dy) { draw(size, ink) }
    } else {
        draw(size, ink)
    }
}

/**
 * Reduced motion reads the raw pointer, otherwise the spring knob; both are dp offsets from the
 * center. The pull divisor stays at least 1px, so an outer radius at or inside the hub never
 * divides by zero.
 */
private fun wheelCursorDrawBehind(
    reduced: Boolean,
    state: RadialMenuState,
    knob: KnobSpring,
    hubRadius: Dp,
    outer: Dp,
    square: Boolean,
    path: Path,
    band: Color,
    accent: Color,
    shadow: Color?,
    ink: Color,
    inkEdge: Color,
    outline: Color,
): DrawScope.() -> Unit = {
    val at = if (reduced) state.pointer else knob.position
    val c = Offset(size.width / 2f, size.height / 2f)
    val p = Offset(at.x.dp.toPx(), at.y.dp.toPx())
    val hub = hubRadius.toPx()
    // How far past the hub the cursor is pulling, 0..1; reduced motion keeps it at 0.
    val t = if (reduced) 0f
        else ((p.getDistance() - hub) / ((outer.toPx() - hub).coerceAtLeast(1f))).coerceIn(0f, 1f)
    if (square) drawPixelBand(path, c, p, hub, t, band) else drawRoundBand(path, c, p, hub, t, band)
    // The knob sits at the tip, measured from the center.
    val cx = c.x + p.x
    val cy = c.y + p.y
    if (square) drawPixelCursor(cx, cy, accent, shadow, ink, inkEdge)
    else drawRoundCursor(cx, cy, accent, outline, shadow)
}

/**
 * Critically-damped spring ([KNOB_OMEGA]) integrated in [step]. The settle threshold is in px²
 * space (cheap, no sqrt).
 */
private class KnobSpring {
    var position by mutableStateOf(Offset.Zero)
    private var velocity = Offset.Zero

    fun step(target: Offset, dt: Float) {
        val disp = position - target
        // Both must be small, so a knob crossing the target quickly is not stopped there.
        val settled =
            disp.getDistanceSquared() < SETTLE_EPSILON &&
                velocity.getDistanceSquared() < SETTLE_EPSILON
        if (settled) {
            // Snap exactly onto target, ending the decaying tail.
            if (position != target) position = target
            velocity = Offset.Zero
            return
        }
        // Analytic solution of x'' = -ω²(x - target) - 2ωx': the spring is exponentially stable,
        // so the closed form is exact for any dt — no sub-stepping, no huge-dt blow-up.
        val decay = kotlin.math.exp(-KNOB_OMEGA * dt)
        // Closed form x(t) = (disp + c2·t)·e^(−ωt); c2 = velocity + ω·disp makes its slope at t =
        // 0 equal the current velocity.
        val c2 = velocity + disp * KNOB_OMEGA
        position = target + (disp + c2 * dt) * decay
        velocity = (velocity - c2 * (KNOB_OMEGA * dt)) * decay
    }
}
