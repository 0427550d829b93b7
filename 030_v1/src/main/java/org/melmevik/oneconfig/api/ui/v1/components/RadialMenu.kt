/*
 * Keeps the deprecated, experimental radial menu and page dot entry points working by forwarding
 * each call to the same-named composable in org.melmevik.design.ui.components. Arguments from the
 * old API are converted with toKit on the way in. Design-ui values handed back to callers are
 * converted with toOld: the remembered state, and the items passed to the center and slot lambdas.
 * All other parameters pass through unchanged, so the defaults computed here decide behaviour for
 * callers who omit them.
 */
package org.melmevik.oneconfig.api.ui.v1.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi
import org.melmevik.oneconfig.api.ui.v1.internal.compat.toKit
import org.melmevik.oneconfig.api.ui.v1.internal.compat.toOld

@Deprecated(
    message = "Moved to design-ui as org.melmevik.design.ui.components.rememberRadialMenuState. " +
        "This will be removed in a later release.",
    replaceWith = ReplaceWith("rememberRadialMenuState()", "org.melmevik.design.ui.components.rememberRadialMenuState"),
)
/**
 * Returns the design-ui state converted with toOld; callers then pass it into RadialMenu, which
 * converts it back with toKit.
 */
@ExperimentalOneConfigUiApi
@Composable
fun rememberRadialMenuState(): RadialMenuState =
    org.melmevik.design.ui.components.rememberRadialMenuState().toOld()

@Deprecated(
    message = "Moved to design-ui as org.melmevik.design.ui.components.RadialMenu. " +
        "This will be removed in a later release.",
    replaceWith = ReplaceWith(
        "RadialMenu(items = items, state = state, modifier = modifier, onSelect = onSelect, " +
            "onDismiss = onDismiss, title = title, subtitle = subtitle, eyebrow = eyebrow, input = input, " +
            "hint = hint, showNumbers = showNumbers, showCursor = showCursor, glass = glass, " +
            "surfaceAlpha = surfaceAlpha, hubAlpha = hubAlpha, sounds = sounds, pixelRatio = pixelRatio, " +
            "minDiameter = minDiameter, maxDiameter = maxDiameter, onScroll = onScroll, center = center, " +
            "below = below, slot = slot)",
        "org.melmevik.design.ui.components.RadialMenu",
    ),
)
/**
 * Kotlin default expressions may only read earlier parameters, which is why hint and showCursor
 * come after onDismiss and input. hint defaults to null only when onDismiss is null and input is
 * Pointer. For example, Steered input with no onDismiss still gets
 * RadialMenuDefaults.hint(Steered). showCursor defaults to true only for Steered.
 */
@ExperimentalOneConfigUiApi
@Composable
fun RadialMenu(
    items: List<RadialMenuItem>,
    state: RadialMenuState,
    modifier: Modifier = Modifier,
    onSelect: ((Int) -> Unit)? = null,
    onDismiss: (() -> Unit)? = null,
    title: String? = null,
    subtitle: String? = null,
    eyebrow: String? = null,
    input: RadialMenuInput = RadialMenuInput.Pointer,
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
    center: (@Composable (RadialMenuItem?) -> Unit)? = null,
    below: (@Composable () -> Unit)? = null,
    slot: (@Composable (RadialMenuItem, Int, Boolean, Color) -> Unit)? = null,
) {
    // center and slot are wrapped only when non-null, so an absent lambda stays null for
    // design-ui. The wrappers convert the item with toOld before calling the caller's lambda;
    // center's item may be null, hence the safe call. slot's Int, Boolean and Color pass through
    // untouched.
    org.melmevik.design.ui.components.RadialMenu(
        items = items.map { it.toKit() },
        state = state.toKit(),
        modifier = modifier,
        onSelect = onSelect,
        onDismiss = onDismiss,
        title = title,
        subtitle = subtitle,
        eyebrow = eyebrow,
        input = input.toKit(),
        hint = hint,
        showNumbers = showNumbers,
        showCursor = showCursor,
        glass = glass,
        surfaceAlpha = surfaceAlpha,
        hubAlpha = hubAlpha,
        sounds = sounds.toKit(),
        pixelRatio = pixelRatio,
        minDiameter = minDiameter,
        maxDiameter = maxDiameter,
        onScroll = onScroll,
        center = center?.let { f -> { item -> f(item?.toOld()) } },
        below = below,
        slot = slot?.let { f -> { a0, a1, a2, a3 -> f(a0.toOld(), a1, a2, a3) } },
    )
}

@Deprecated(
    message = "Moved to design-ui as org.melmevik.design.ui.components.PageDots. " +
        "This will be removed in a later release.",
    replaceWith = ReplaceWith(
        "PageDots(count = count, index = index, modifier = modifier, framed = framed, glass = glass)",
        "org.melmevik.design.ui.components.PageDots",
    ),
)
@ExperimentalOneConfigUiApi
@Composable
fun PageDots(
    count: Int,
    index: Int,
    modifier: Modifier = Modifier,
    framed: Boolean = false,
    glass: Boolean = true,
) {
    // Arguments are positional, so their order must match design-ui's PageDots signature. glass
    // defaults to true here rather than to RadialMenuDefaults.glass.
    org.melmevik.design.ui.components.PageDots(count, index, modifier, framed, glass)
}
