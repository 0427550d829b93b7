package org.melmevik.design.ui.components

import androidx.compose.foundation.hoverable
import androidx.compose.foundation.interaction.FocusInteraction
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.geometry.isSimple
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.drawOutline
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlin.math.ceil
import kotlin.math.min
import org.melmevik.design.ui.InternalDesignUiApi
import org.melmevik.design.ui.host.DesignUi

/**
 * Localized strings for the boolean controls. Resolved through the active host ([DesignUi.host]);
 * falls back to [fallback] when the lookup fails or yields a blank string.
 */
@InternalDesignUiApi
internal fun formControlString(key: String, fallback: String): String {
    // If the host lookup throws or returns a blank string, the fallback is used.
    return runCatching { DesignUi.host.translate(key) }.getOrNull()?.takeIf { it.isNotBlank() } ?: fallback
}

internal fun formOnLabel(): String = formControlString(key = "oneconfig.control.on", fallback = "On")

internal fun formOffLabel(): String = formControlString(key = "oneconfig.control.off", fallback = "Off")

internal fun formMixedLabel(): String = formControlString(key = "oneconfig.control.mixed", fallback = "Mixed")

/**
 * Draws a form-control frame inside [shape]: a plain [fill] under the [accent] brush (drawn at
 * [accentAlpha]), then the content, then a [border] stroke.
 *
 * The stroke is inset by half its width so it stays inside the layout box. Simple rounded corners
 * are reduced by the same half-stroke so the arc stays concentric; when the corner is smaller than
 * that, the outline itself is stroked instead.
 */
@InternalDesignUiApi
internal fun Modifier.formFrame(
    shape: Shape,
    accent: Brush,
    fill: () -> Color = { Color.Transparent },
    accentAlpha: () -> Float = { 0f },
    borderWidth: Dp = 1.dp,
    border: () -> Color,
): Modifier = drawWithCache {
    val outline = shape.createOutline(size, layoutDirection, this)
    // The stroke is rounded up to whole pixels and capped at half the smaller side, so opposite
    // edges never overlap. For example, 1.5px on a 3×10 box becomes 2px, with an inset of 1px.
    val strokePx = min(ceil(borderWidth.toPx()), ceil(size.minDimension / 2f))
    val inset = strokePx / 2f
    val innerSize = Size(size.width - strokePx, size.height - strokePx)
    // Only simple rounded rects with a radius of at least the inset get a shrunk radius. For
    // example, 8px corners with a 2px stroke become 7px, keeping the arc concentric.
    val cornerInset = (outline as? Outline.Rounded)
        ?.roundRect
        ?.takeIf { it.isSimple && it.topLeftCornerRadius.x >= inset }
        ?.let { rr ->
            CornerRadius(
                rr.topLeftCornerRadius.x - inset,
                rr.topLeftCornerRadius.y - inset,
            )
        }
    val strokeStyle = Stroke(width = strokePx)
    onDrawWithContent {
        val fillColor = fill()
        if (fillColor.alpha > 0f) drawOutline(outline = outline, color = fillColor)
        val accentA = accentAlpha()
        if (accentA > 0f) drawOutline(outline = outline, brush = accent, alpha = accentA)
        drawContent()
        val borderColor = border()
        // The border is drawn after the content, so it sits on top. It is skipped when fully
        // transparent.
        if (borderColor.alpha <= 0f) return@onDrawWithContent
        when {
            outline is Outline.Rectangle -> drawRect(
                color = borderColor,
                topLeft = Offset(inset, inset),
                size = innerSize,
                style = strokeStyle,
            )

            cornerInset != null -> drawRoundRect(
                color = borderColor,
                topLeft = Offset(inset, inset),
                size = innerSize,
                cornerRadius = cornerInset,
                style = strokeStyle,
            )

            else -> drawOutline(outline = outline, color = borderColor, style = strokeStyle)
        }
    }
}

/**
 * Reports hover and focus of the modified element to [source], so a group of elements sharing one
 * interaction source can react together. A pending focus is released when the source changes or
 * the element leaves the composition.
 */
@Composable
internal fun Modifier.groupInteractions(source: MutableInteractionSource?, enabled: Boolean): Modifier {
    // With no source, nothing is tracked and the modifier is returned unchanged.
    if (source == null) return this
    // A one-slot array lets the focus callback and the dispose handler share the pending Focus
    // without causing recomposition. It is keyed on source so a new source starts empty.
    val focus = remember(source) { arrayOfNulls<FocusInteraction.Focus>(1) }
    DisposableEffect(source) {
        onDispose {
            // Without this Unfocus, a removed element or a replaced source would leave the group
            // reporting focus forever.
            focus[0]?.let { source.tryEmit(FocusInteraction.Unfocus(it)) }
            focus[0] = null
        }
    }
    return hoverable(source, enabled).onFocusChanged { state ->
        val current = focus[0]
        // This emits one Focus per gain. Repeated hasFocus callbacks while already focused are
        // ignored, so each Focus gets exactly one matching Unfocus.
        if (state.hasFocus && current == null) {
            val next = FocusInteraction.Focus()
            focus[0] = next
            source.tryEmit(next)
        } else if (!state.hasFocus && current != null) {
            source.tryEmit(FocusInteraction.Unfocus(current))
            focus[0] = null
        }
    }
}
