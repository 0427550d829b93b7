package org.melmevik.design.ui.a11y

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import org.jetbrains.annotations.ApiStatus
import org.melmevik.design.ui.ExperimentalDesignUiApi
import org.melmevik.design.ui.host.DesignUi
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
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
import org.melmevik.design.ui.host.PolyFocusRing
import org.melmevik.design.ui.host.concentricRadius
import org.melmevik.design.ui.theme.PolyTheme

/**
 * Spoken-output facade for the design kit's accessibility layer. Lets callers announce state
 * changes and element focus in one call site, deduplicates repeated announcements, and tracks
 * whether the most recent user input was keyboard-driven.
 *
 * Also provides [describe], the pure string composer behind [focused], for callers that need
 * to wire focus announcements without going through Compose semantics.
 *
 * Finer narration control sits alongside one-shot speech: [say] takes an optional `interrupt`
 * flag and respects [narratorActive] the same way [announce] does, but skips the dedup check —
 * `interrupt = true` cuts off in-progress speech; `interrupt = false` queues a line behind it.
 */
@ExperimentalDesignUiApi
public object A11y {
    /**
     * Applies only to announce. say and focused never consult or update this window.
     */
    private val REPEAT_MS = 1500L
    /**
     * Plain fields, not snapshot state. Only announce writes them, and no composable needs to
     * recompose when they change.
     */
    private var lastAnnounce: String = ""
    private var lastAnnounceAt = 0L
    /**
     * Snapshot-backed so composables reading keyboardMode recompose. The only writer is
     * reportInput.
     */
    private var keyboardInput: Boolean by mutableStateOf(false)

    /**
     * True when the most recent input reported through [reportInput] came from the keyboard.
     * Snapshot state: observing it from a composable recomposes when it changes.
     *
     * Combine it with [narratorActive] when only spoken focus should change. Toggling the nav
     * ring for sighted keyboard players is separate from screen-reader mode.
     */
    @JvmStatic
    public val keyboardMode: Boolean get() = keyboardInput

    /**
     * Record the modality of the most recent input. No-op when the modality has not flipped so
     * every mouse move does not poke a snapshot write.
     */
    @ApiStatus.Internal
    @JvmStatic
    public fun reportInput(keyboard: Boolean) {
        if (keyboardInput != keyboard) keyboardInput = keyboard
    }

    /**
     * True when the host reports an active narrator; false if the query fails. Read this in
     * spoken-output paths only; sighted keyboard-nav should use [keyboardMode].
     */
    @JvmStatic
    public fun narratorActive(): Boolean = runCatching { DesignUi.host.narratorActive }.getOrDefault(false)

    /**
     * Speak [text] as a queued line, ignoring the repeat dedup window. No-op when the text is
     * blank or the narrator is inactive.
     */
    @JvmStatic
    public fun say(text: String) = say(text, interrupt = false)

    /**
     * Speak [text] without touching the repeat-dedup state. Same `interrupt` semantics as
     * `DesignUi.host.narrate(message, interrupt)`: `true` cuts off in-progress speech;
     * `false` queues behind it. No-op when the backend is inactive so callers do not have
     * to gate.
     */
    @JvmStatic
    public fun say(text: String, interrupt: Boolean) {
        // Blank text returns before the host is queried, so whitespace-only lines never reach the
        // narrator.
        if (text.isBlank()) return
        if (!narratorActive()) return
        // runCatching swallows narrate failures, so a failing host never throws into UI code.
        runCatching { DesignUi.host.narrate(text, interrupt) }
    }

    /**
     * Speak [text] once, suppressing an exact repeat within a 1.5s window.
     * No-op when the narrator backend is not active.
     */
    @JvmStatic
    public fun announce(text: String) {
        if (text.isBlank()) return
        if (!narratorActive()) return
        val now = System.currentTimeMillis()
        // Example for "Saved": spoken at t=0, dropped at t=1000 (1000 < 1500), spoken again at
        // t=1600. The timestamp moves only when the text is spoken. A different text in between
        // resets the check, so "a", "b", "a" are all spoken.
        if (text == lastAnnounce && now - lastAnnounceAt < REPEAT_MS) return
        // Recorded before say runs, so a line that the host fails to narrate still counts toward
        // the dedup window.
        lastAnnounce = text
        lastAnnounceAt = now
        say(text)
    }

    /**
     * Two-arg form adds no state suffix. describe("Save", Button) gives "Save, button".
     */
    @JvmStatic
    public fun describe(label: String, role: A11yRole): String = describe(label, role, null, null)

    /**
     * Pure string composition for focus announcements — exposed so callers wiring focus
     * announcements without Compose semantics can reuse the same wording. The four-arg form
     * lets callers pass selected/checked state for tabs, dropdown options, and checkboxes
     * so the spoken output is informative without building semantics.
     */
    @JvmStatic
    public fun describe(
        label: String,
        role: A11yRole,
        selected: Boolean?,
        checked: Boolean?
    ): String = buildString {
        append(label)
        // Example: describe("Sound", Checkbox, null, true) gives "Sound, checkbox, checked".
        if (role.spoken.isNotEmpty()) append(", ").append(role.spoken)
        // false and null both stay silent here. Only checked distinguishes false from null.
        if (selected == true) append(", selected")
        if (checked != null) append(if (checked) ", checked" else ", not checked")
    }

    /**
     * Speak the [describe] text for a focused element, interrupting current speech.
     * No-op when [label] is null or blank.
     */
    @JvmStatic
    public fun focused(label: String?, role: A11yRole, selected: Boolean?, checked: Boolean?) {
        if (label.isNullOrBlank()) return
        // Interrupts so that fast focus moves cut off the previous element's description instead
        // of queueing stale ones.
        say(describe(label, role, selected, checked), interrupt = true)
    }
}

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
