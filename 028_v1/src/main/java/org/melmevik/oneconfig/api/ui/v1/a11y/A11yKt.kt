package org.melmevik.oneconfig.api.ui.v1.a11y

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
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
import androidx.compose.ui.unit.dp
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi
import org.melmevik.oneconfig.api.ui.v1.theme.OneConfigTheme

/**
 * Stroke width of the focus ring.
 */
private val RING_WIDTH = 2.dp

/**
 * Stroke width of the contrasting halo drawn just inside the focus ring.
 */
private val HALO_WIDTH = 1.dp

/**
 * Opacity of the halo.
 */
private const val HALO_ALPHA = .7f

/**
 * Whether the UI is currently being navigated with the keyboard.
 */
@ExperimentalOneConfigUiApi
@Composable
fun isKeyboardMode(): Boolean = A11y.keyboardMode

/**
 * Announces [text] whenever it changes. A `null` [text] announces nothing.
 */
@ExperimentalOneConfigUiApi
@Composable
fun Announce(text: String?) {
    // Keyed on text, so recomposing with the same text doesn't repeat the announcement.
    LaunchedEffect(text) {
        if (text != null) A11y.announce(text)
    }
}

@Composable
private fun isMinecraftTheme(): Boolean {
    val theme = OneConfigTheme.current
    return theme == OneConfigTheme.MINECRAFT_DARK || theme == OneConfigTheme.MINECRAFT_LIGHT
}

/**
 * [focusRing] using the theme's button shape.
 */
@ExperimentalOneConfigUiApi
fun Modifier.focusRing() = focusRing(null)

/**
 * Draw a focus ring around this component when it has focus and keyboard mode is active.
 *
 * The ring is a stroke around [shape], or the theme's button shape when none is given.
 */
@ExperimentalOneConfigUiApi
fun Modifier.focusRing(shape: Shape?) = composed {
    var focused by remember { mutableStateOf(false) }
    // Minecraft themes use a white ring on a black halo.
    val minecraft = isMinecraftTheme()
    val ring = if (minecraft) Color.White else OneConfigTheme.accent
    val halo = (if (minecraft) Color.Black else OneConfigTheme.current.pageBackground).copy(alpha = HALO_ALPHA)
    val outline = shape ?: OneConfigTheme.current.buttonShape
    onFocusChanged { focused = it.isFocused }.drawWithContent {
        drawContent()
        // Drawn after the content so the ring is on top of it.
        if (focused && A11y.keyboardMode) {
            drawFocusRing(outline, ring, halo)
        }
    }
}

/**
 * Draw [ring] as a stroke along the edge of [shape], and [halo] as a thinner stroke just inside it.
 */
private fun ContentDrawScope.drawFocusRing(shape: androidx.compose.ui.graphics.Shape, ring: Color, halo: Color) {
    val ringPx = RING_WIDTH.toPx()
    val haloPx = HALO_WIDTH.toPx()
    val ringInset = ringPx / 2f
    // Strokes are centred on the outline, so insetting by half the ring width keeps the whole ring
    // inside the element's bounds. The finally block undoes the inset even if drawing throws, so
    // later drawing isn't shifted.
    drawContext.transform.inset(ringInset, ringInset, ringInset, ringInset)
    try {
        drawOutline(outline = shape.createOutline(size, layoutDirection, this), color = ring, style = Stroke(ringPx))
    } finally {
        drawContext.transform.inset(-ringInset, -ringInset, -ringInset, -ringInset)
    }
    // The halo sits just inside the ring's band. For example, with a 2px ring and a 1px halo the
    // inset is 2.5, so the halo covers 2–3px while the ring covers 0–2px.
    val haloInset = ringPx + haloPx / 2f
    drawContext.transform.inset(haloInset, haloInset, haloInset, haloInset)
    try {
        drawOutline(outline = shape.createOutline(size, layoutDirection, this), color = halo, style = Stroke(haloPx))
    } finally {
        drawContext.transform.inset(-haloInset, -haloInset, -haloInset, -haloInset)
    }
}

/** [a11y] with only a label and role. */
@ExperimentalOneConfigUiApi
fun Modifier.a11y(label: String?, role: A11yRole) = a11y(label, role, null, null, null, true)

/**
 * Describe an element to assistive technology: its label, its role and its selected/checked state.
 *
 * When the element gains focus in keyboard mode it is announced, and it is announced again when [selected] or
 * [checked] change while it stays focused.
 *
 * @param checked toggle state, or `null` for elements that can't be toggled.
 *
 * @param selected selection state, or `null` for elements that can't be selected.
 *
 * @param ring whether to draw a [focusRing] around the element, using [shape].
 */
@ExperimentalOneConfigUiApi
fun Modifier.a11y(
    label: String?,
    role: A11yRole,
    selected: Boolean?,
    checked: Boolean?,
    shape: Shape?,
    ring: Boolean,
) = composed {
    // Latest values, read when focus changes.
    val spoken by rememberUpdatedState(label)
    val roleState by rememberUpdatedState(selected to checked)
    var focused by remember { mutableStateOf(false) }
    // Last announced state; starts at the current one so the first composition announces nothing.
    var spokenState by remember { mutableStateOf(selected to checked) }

    // Re-announce when the state changes while the element is focused.
    LaunchedEffect(selected, checked) {
        val current = selected to checked
        // The state is initialised to the current one, so the first run, and any run with an
        // unchanged pair, announces nothing.
        if (current == spokenState) return@LaunchedEffect
        spokenState = current
        // State changes are only spoken while this element holds focus in keyboard mode.
        if (focused && A11y.keyboardMode) A11y.focused(spoken, role, selected, checked)
    }

    val s = this.semantics {
        if (label != null) this.contentDescription = label
        // Roles without a semantics role leave the role unset.
        role.semanticsRole?.let { this.role = it }
        selected?.let { this.selected = it }
        // true maps to On and false to Off; a null checked leaves the toggle state unset.
        checked?.let { this.toggleableState = ToggleableState(it) }
    }
    s.onFocusChanged {
        // Ignores focus events that don't change isFocused, so an element isn't announced twice
        // for the same focus.
        if (it.isFocused == focused) return@onFocusChanged
        focused = it.isFocused
        // Reads the latest selected/checked through roleState rather than the values captured when
        // this handler was created.
        if (focused && A11y.keyboardMode) A11y.focused(spoken, role, roleState.first, roleState.second)
    }.then(if (ring) Modifier.focusRing(shape) else Modifier)
}

/**
 * [a11y] for text fields, without a focus ring.
 */
@ExperimentalOneConfigUiApi
fun Modifier.a11yField(label: String?) = a11y(label, A11yRole.TextField, null, null, null, false)

/**
 * Make an element unable to take focus.
 */
@ExperimentalOneConfigUiApi
fun Modifier.notFocusable(): Modifier = focusProperties { canFocus = false }
