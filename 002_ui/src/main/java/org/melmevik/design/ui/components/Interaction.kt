/*
 * Turns a layout node into an interactive control by watching an InteractionSource for hover and
 * press and drawing an animated tint overlay and an optional border ring around the node's
 * content. control() builds the full stack: a11y, hover cursor, indication layers, keepSearchFocus
 * and clickable. It shares one interaction source between clickable and the layers, so presses
 * drive the overlay. controlInteraction() adds only the cursor, focus ring and layers, for callers
 * that handle input themselves. hiddenUntilHover() fades a node in and out, keeping its size while
 * it is not placed and not focusable.
 */
package org.melmevik.design.ui.components

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.InteractionSource
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.focus.FocusProperties
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.drawOutline
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.layout
import androidx.compose.ui.unit.Constraints
import org.melmevik.design.ui.ExperimentalDesignUiApi
import org.melmevik.design.ui.a11y.A11yRole
import org.melmevik.design.ui.a11y.Motion
import org.melmevik.design.ui.a11y.a11y
import org.melmevik.design.ui.a11y.focusRing
import org.melmevik.design.ui.host.DesignUi
import org.melmevik.design.ui.internal.components.keepSearchFocus
import org.melmevik.design.ui.theme.PolyTheme

internal const val DARKEN_HOVER_ALPHA = 0.12f
internal const val DARKEN_PRESSED_ALPHA = 0.2f

@ExperimentalDesignUiApi
fun playUiSound(sound: UiSound) {
    // runCatching swallows any exception from the host, so a failing sound never aborts the click
    // handler that calls this.
    runCatching { DesignUi.host.playSound(sound) }
}

@ExperimentalDesignUiApi
fun Modifier.controlInteraction(
    interactionSource: InteractionSource,
    shape: Shape? = null,
    recipe: ControlIndication = ControlDefaults.Bare,
    enabled: Boolean = true,
    focusRing: Boolean = true,
    pointerIcon: PointerIcon? = PointerIcon.Hand,
): Modifier = composed {
    val theme = PolyTheme.current
    // A null shape falls back to the theme's button shape, and the focus ring and the overlay
    // outline use that same shape.
    val resolvedShape = shape ?: theme.buttonShape
    // The cursor is set only when enabled and an icon is given, so passing null leaves the cursor
    // unchanged.
    then(if (enabled && pointerIcon != null) Modifier.pointerHoverIcon(pointerIcon) else Modifier)
        .then(
            if (focusRing) {
                Modifier.focusRing(resolvedShape)
            } else {
                Modifier
            },
        )
        .interactionLayers(interactionSource, resolvedShape, recipe, enabled)
}

private fun Modifier.interactionLayers(
    source: InteractionSource,
    shape: Shape,
    recipe: ControlIndication,
    enabled: Boolean,
): Modifier = composed {
    val theme = PolyTheme.current
    val hovered by source.collectIsHoveredAsState()
    val pressed by source.collectIsPressedAsState()
    // Press takes priority over hover, and when disabled the target is 0, so the overlay fades out
    // even if the source still reports hover.
    val overlayTarget = when {
        !enabled -> 0f
        pressed -> recipe.pressedAlpha(theme)
        hovered -> recipe.hoverAlpha(theme)
        else -> 0f
    }
    val overlay = Motion.animateFloatAsState(
        target = overlayTarget,
        spec = tween(Motion.fast),
        label = "controlOverlay",
    )
    // Ring is 0 or 1 and scales the border colour's alpha, so the border fades in and out rather
    // than switching.
    val ring = Motion.animateFloatAsState(
        target = if (enabled && recipe.hoverBorder && (hovered || pressed)) 1f else 0f,
        spec = tween(Motion.fast),
        label = "controlBorder",
    )
    val overlayColor = recipe.toneColor(theme)
    val borderColor = theme.textColorSecondary
    val behind = recipe.layer == OverlayLayer.Behind
    val borderWidth = recipe.borderWidth
    // Animated values are read while drawing so their changes only trigger a redraw.
    val borderDrawer: ContentDrawScope.() -> Unit = remember(
        overlay, ring, shape, behind, overlayColor, borderWidth, borderColor,
    ) {
        {
            // The lambda captures State objects, not their values, so it is rebuilt only when a
            // remember key changes.
            val overlayAlpha = overlay.value
            val overlayActive = overlayAlpha > 0f
            // The outline is built only when the overlay or ring is visible, so idle controls skip
            // shape work.
            val outline = if (overlayActive || ring.value > 0f) {
                shape.createOutline(size, layoutDirection, this)
            } else {
                null
            }
            // The Behind layer tints under the content, and the other layer tints over it. For
            // example, a tone alpha of 0.5 at overlay 0.4 is drawn at alpha 0.2.
            if (behind && outline != null && overlayActive) {
                drawOutline(outline, color = overlayColor.copy(alpha = overlayColor.alpha * overlayAlpha))
            }
            drawContent()
            if (!behind && outline != null && overlayActive) {
                drawOutline(outline, color = overlayColor.copy(alpha = overlayColor.alpha * overlayAlpha))
            }
            val borderAlpha = ring.value
            val strokePx = borderWidth.toPx()
            // The border is skipped when the node is smaller than the stroke, which keeps the
            // inset from producing a negative size.
            if (borderAlpha > 0f && size.minDimension >= strokePx) {
                val inset = strokePx / 2f
                // A stroke is centred on the outline, so insetting by half its width keeps it
                // inside the bounds. The outline is recreated for the inset size.
                drawContext.transform.inset(inset, inset, inset, inset)
                try {
                    drawOutline(
                        outline = shape.createOutline(size, layoutDirection, this),
                        color = borderColor.copy(alpha = borderColor.alpha * borderAlpha),
                        style = Stroke(width = strokePx),
                    )
                } finally {
                    // Done in finally, so the transform is restored for later drawing even if
                    // drawOutline throws.
                    drawContext.transform.inset(-inset, -inset, -inset, -inset)
                }
            }
        }
    }
    drawWithContent(borderDrawer)
}

@ExperimentalDesignUiApi
fun Modifier.control(
    label: String?,
    onClick: () -> Unit,
    role: A11yRole = A11yRole.Button,
    enabled: Boolean = true,
    selected: Boolean? = null,
    checked: Boolean? = null,
    shape: Shape? = null,
    indication: Boolean = true,
    sound: UiSound? = UiSound.Click,
    interactionSource: MutableInteractionSource? = null,
    recipe: ControlIndication? = null,
    pointerIcon: PointerIcon? = PointerIcon.Hand,
    focusRing: Boolean = true,
): Modifier = composed {
    // A caller-supplied source lets the caller observe the same hover and press events. Otherwise
    // one source is remembered per composition.
    val source = interactionSource ?: remember { MutableInteractionSource() }
    val theme = PolyTheme.current
    val resolvedShape = shape ?: theme.buttonShape
    // rememberUpdatedState keeps the remembered click lambda stable while it always invokes the
    // latest onClick and sound.
    val currentOnClick = rememberUpdatedState(onClick)
    val currentSound = rememberUpdatedState(sound)
    a11y(
        label = label,
        role = role,
        selected = selected,
        checked = checked,
        shape = resolvedShape,
        ring = enabled && focusRing,
    )
        .then(if (enabled && pointerIcon != null) Modifier.pointerHoverIcon(pointerIcon) else Modifier)
        .then(
            if (indication && enabled) {
                // clickable gets indication = null, so this layer is the only visual feedback. It
                // defaults to Underlay and gets enabled = true because it is added only when
                // enabled.
                Modifier.interactionLayers(source, resolvedShape, recipe ?: ControlDefaults.Underlay, true)
            } else {
                Modifier
            },
        )
        .then(if (enabled) Modifier.keepSearchFocus() else Modifier)
        .clickable(
            interactionSource = source,
            indication = null,
            enabled = enabled,
            onClick = remember(currentSound, currentOnClick) {
                {
                    // The sound plays before the callback, and a null sound is skipped.
                    currentSound.value?.let(::playUiSound)
                    currentOnClick.value()
                }
            },
        )
}

@ExperimentalDesignUiApi
@Composable
fun rememberHoverState(): HoverState {
    // The caller attaches the returned source to a hoverable node, and the hovered value
    // recomposes this caller when hover changes.
    val source = remember { MutableInteractionSource() }
    val hovered by source.collectIsHoveredAsState()
    return HoverState(source, hovered)
}

@ExperimentalDesignUiApi
fun Modifier.hiddenUntilHover(visible: Boolean): Modifier = composed {
    val alpha by animateFloatAsState(
        targetValue = if (visible) 1f else 0f,
        animationSpec = Motion.tweenSpec(Motion.standard),
        label = "hiddenUntilHover",
    )
    // The node stays placed while fading out. For example, with visible = false and alpha 0.3,
    // placed is still true, and only at 0 does it stop.
    val placed = visible || alpha > 0f
    // Focusability follows visible at once, so a node that is still fading out cannot take focus.
    val focusBlock: FocusProperties.() -> Unit = remember(visible) { { canFocus = visible } }
    val layoutBlock: MeasureScope.(Measurable, Constraints) -> MeasureResult = remember(placed) {
        { measurable, constraints ->
            val placeable = measurable.measure(constraints)
            layout(placeable.width, placeable.height) {
                // The full measured size is still reported when the node is not placed, so the
                // space stays reserved and siblings do not shift.
                if (placed) placeable.place(0, 0)
            }
        }
    }
    focusProperties(focusBlock)
        .layout(layoutBlock)
        .alpha(alpha)
}
