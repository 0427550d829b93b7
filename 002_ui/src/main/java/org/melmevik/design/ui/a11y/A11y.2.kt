package org.melmevik.design.ui.a11y

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.RoundRect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.drawOutline
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.toggleableState
import androidx.compose.ui.state.ToggleableState
import org.melmevik.compose.host.controller.Controllers
import org.melmevik.design.ui.ExperimentalDesignUiApi
import org.melmevik.design.ui.host.PolyFocusRing
import org.melmevik.design.ui.host.concentricRadius
import org.melmevik.design.ui.theme.PolyTheme

/**
 * Whether the UI is in **keyboard** mode, so keyboard-input cues
 * (hints, focus rings) apply.
 */
@ExperimentalDesignUiApi
@Composable
fun isKeyboardMode(): Boolean = A11y.keyboardMode

/**
 * Speaks [text] through the screen reader when it changes. Nothing is
 * spoken for a null [text].
 */
@ExperimentalDesignUiApi
@Composable
fun Announce(text: String?) {
    // Keyed on text, so the same text again is not spoken twice. A non-null text present when this
    // first enters composition is spoken once.
    LaunchedEffect(text) {
        text?.let { A11y.announce(it) }
    }
}

/**
 * Draws the themed focus ring around this element while it has focus,
 * shaped like the theme's button.
 */
@ExperimentalDesignUiApi
fun Modifier.focusRing(): Modifier = focusRing(shape = null)

@ExperimentalDesignUiApi
fun Modifier.focusRing(shape: Shape?): Modifier = composed {
    // Tracks plain focus, whatever the input. Keyboard mode and controller checks are applied
    // later, at draw time, by PolyFocusRing.shows.
    var focusedOnKeyboard by remember { mutableStateOf(false) }
    this
        .onFocusChanged { focusedOnKeyboard = it.isFocused }
        .then(ringDrawing(shape, onController = false) { focusedOnKeyboard })
}

/**
 * A focus ring driven by an explicit [visible] state instead of this
 * element's own focus, for hosts that track focus themselves. Pass the
 * host's focused state; this holds no focus state of its own. It is drawn
 * as a controller ring.
 */
@ExperimentalDesignUiApi
fun Modifier.focusRing(shape: Shape?, visible: Boolean): Modifier = composed {
    // Read through State inside the draw lambda, so a change in visible only needs a redraw to
    // take effect.
    val onRef by rememberUpdatedState(visible)
    ringDrawing(shape, onController = true) { onRef }
}

/**
 * The shared ring drawing for both entry points. [visible] is read at draw
 * time, so a change in it redraws without recomposing. Whether the ring shows
 * is decided by [PolyFocusRing.shows] from [visible], keyboard mode, an active
 * controller and [onController]. A null [shape] falls back to the theme's
 * button shape.
 */
@Composable
private fun ringDrawing(shape: Shape?, onController: Boolean, visible: () -> Boolean): Modifier {
    val ring = PolyFocusRing.current
    val ringShape = shape ?: PolyTheme.current.buttonShape
    return Modifier.drawWithContent {
        drawContent()
        if (PolyFocusRing.shows(visible(), A11y.keyboardMode, Controllers.isActive, onController)) {
            drawFocusRing(ringShape, ring)
        }
    }
}

/**
 * Example: gap 2px and width 3px give a gap band from 0 to 2px outside the outline and a ring band
 * from 2 to 5px.
 */
private fun ContentDrawScope.drawFocusRing(shape: Shape, ring: PolyFocusRing) {
    val g = ring.gap.toPx()
    val width = ring.width.toPx()
    val outline = shape.createOutline(size, layoutDirection, this)
    // Gap band from the boundary out to g, then the ring band just outside it.
    if (g > 0f) drawOutsideStroke(shape, outline, g / 2f, g, ring.gapColor)
    drawOutsideStroke(shape, outline, g + width / 2f, width, ring.color)
}

/**
 * One band of the focus ring, stroked [offset] outside the element's outline.
 * A rectangle is inflated and a rounded rect is grown with concentric corners
 * (see [outset]); any other [Outline.Generic] shape is rebuilt at a grown size.
 */
private fun ContentDrawScope.drawOutsideStroke(
    shape: Shape,
    outline: Outline,
    offset: Float,
    width: Float,
    color: Color,
) {
    // A stroke is centred on its path, so each offset is the band's inner edge plus half its
    // width.
    val stroke = Stroke(width = width)
    when (outline) {
        is Outline.Rectangle ->
            drawOutline(Outline.Rectangle(outline.rect.inflate(offset)), color, style = stroke)

        is Outline.Rounded ->
            drawOutline(Outline.Rounded(outset(outline.roundRect, offset)), color, style = stroke)

        // An arbitrary shape can't be grown exactly: build its outline at a size grown
        // by [offset] on every side and shift it back by [offset] so it surrounds the element.
        is Outline.Generic -> {
            val dx = -offset
            val dy = -offset
            // The translate is undone in finally, so a throwing outline cannot leave later drawing
            // shifted.
            drawContext.transform.translate(dx, dy)
            try {
                // Example: a 100x40 element with offset 3 becomes 106x46, drawn from -3 so it
                // spans -3 to 103 horizontally.
                val grownSize = Size(size.width + 2f * offset, size.height + 2f * offset)
                drawOutline(shape.createOutline(grownSize, layoutDirection, this), color, style = stroke)
            } finally {
                drawContext.transform.translate(-dx, -dy)
            }
        }
    }
}

/**
 * [roundRect] grown by [offset] on every side, each corner radius grown with it
 * via [concentricRadius].
 */
private fun outset(roundRect: RoundRect, offset: Float): RoundRect =
    RoundRect(
        left = roundRect.left - offset,
        top = roundRect.top - offset,
        right = roundRect.right + offset,
        bottom = roundRect.bottom + offset,
        topLeftCornerRadius = outset(roundRect.topLeftCornerRadius, offset),
        topRightCornerRadius = outset(roundRect.topRightCornerRadius, offset),
        bottomRightCornerRadius = outset(roundRect.bottomRightCornerRadius, offset),
        bottomLeftCornerRadius = outset(roundRect.bottomLeftCornerRadius, offset),
    )

/** One corner's radius after an [offset]-deep outset — see [outset] (RoundRect) and [concentricRadius]. */
private fun outset(cornerRadius: CornerRadius, offset: Float): CornerRadius =
    CornerRadius(
        concentricRadius(cornerRadius.x, offset),
        concentricRadius(cornerRadius.y, offset),
    )

/**
 * Gives this element an accessible [label] and [role], announces it when it
 * gains focus in keyboard mode, and draws the focus ring.
 */
@ExperimentalDesignUiApi
fun Modifier.a11y(label: String?, role: A11yRole): Modifier =
    a11y(label, role, selected = null, checked = null, shape = null, ring = true)

/**
 * Full form of [a11y]. [selected] and [checked], when non-null, are exposed as
 * semantics state (`selected` / `toggleableState`) and re-announced when they
 * change while the element is focused in keyboard mode. [shape] shapes the focus
 * ring and [ring] decides whether one is drawn.
 */
@ExperimentalDesignUiApi
fun Modifier.a11y(label: String?, role: A11yRole, selected: Boolean?, checked: Boolean?, shape: Shape?, ring: Boolean): Modifier =
    composed {
        // Held as State so the focus callback reads the latest label and states, not the values
        // captured when it was built.
        val currentLabel = rememberUpdatedState(label)
        val currentStates = rememberUpdatedState(selected to checked)
        var focused by remember { mutableStateOf(false) }

        // Re-announce when selected/checked change while focused.
        var observedStates by remember { mutableStateOf(selected to checked) }
        LaunchedEffect(selected, checked) {
            val states = selected to checked
            // Also skips a relaunch whose pair equals the last one already seen.
            if (states == observedStates) return@LaunchedEffect
            observedStates = states
            // focused is only true after a real focus transition has been recorded below.
            if (focused && A11y.keyboardMode) {
                A11y.focused(currentLabel.value, role, selected, checked)
            }
        }

        this.semantics {
            if (label != null) contentDescription = label
            // A role with no semantics mapping sets no role at all.
            role.semanticsRole?.let { this.role = it }
            if (selected != null) this.selected = selected
            // Only On or Off are produced; Indeterminate is never exposed.
            if (checked != null) toggleableState = ToggleableState(checked)
        }
            .onFocusChanged { res ->
                // Act only on an actual focus transition; a repeated event with the
                // same focus state is ignored.
                if (res.isFocused == focused) return@onFocusChanged
                // Stored before announcing, so the state-change effect sees the current focus.
                focused = res.isFocused
                if (focused && A11y.keyboardMode) {
                    A11y.focused(currentLabel.value, role, currentStates.value.first, currentStates.value.second)
                }
            }
            .then(if (ring) Modifier.focusRing(shape) else Modifier)
    }

/**
 * An editable text-field stop: labelled with the [A11yRole.TextField] role and
 * drawn with no focus ring.
 */
@ExperimentalDesignUiApi
fun Modifier.a11yField(label: String?): Modifier =
    a11y(label, A11yRole.TextField, selected = null, checked = null, shape = null, ring = false)

/**
 * Removes this element from focus traversal (`focusProperties { canFocus = false }`).
 */
@ExperimentalDesignUiApi
fun Modifier.notFocusable(): Modifier =
    this.focusProperties { canFocus = false }
