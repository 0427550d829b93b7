package org.melmevik.design.ui.components

import androidx.compose.animation.core.withInfiniteAnimationFrameNanos
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import org.melmevik.compose.render.PolyColor
import org.melmevik.design.ui.ExperimentalDesignUiApi
import org.melmevik.design.ui.a11y.Motion
import org.melmevik.design.ui.host.DesignUi
import org.melmevik.design.ui.internal.components.ColorPickerPanel
import org.melmevik.design.ui.internal.components.createColorPickerModel
import org.melmevik.design.ui.internal.components.updateColorPickerModel
import org.melmevik.design.ui.internal.components.colorToHex as internalColorToHex
import org.melmevik.design.ui.theme.PolyTheme

/** Side length of the swatch box itself. */
private val SWATCH_SIZE = 24.dp

/**
 * Create and remember a [ColorPickerModel] seeded from a plain [Color], with chroma off and no
 * gradient. The model is only recreated when [hasAlpha] changes.
 */
@ExperimentalDesignUiApi
@Composable
public fun rememberColorPickerModel(
    initial: Color,
    hasAlpha: Boolean = true,
): ColorPickerModel = remember(hasAlpha) {
    // When alpha is not allowed, the seed color is forced opaque. Chroma starts off with speed 1
    // and no gradient stop.
    createColorPickerModel(initial.opaqueUnless(hasAlpha), hasAlpha, false, 1f, null)
}

/**
 * Create and remember a [ColorPickerModel] seeded from a [PolyColor], including its chroma and
 * gradient settings. The model is only recreated when [hasAlpha] changes.
 */
@ExperimentalDesignUiApi
@Composable
public fun rememberColorPickerModel(
    initial: PolyColor,
    hasAlpha: Boolean = true,
): ColorPickerModel = remember(hasAlpha) {
    createColorPickerModel(
        Color(initial.rawArgb).opaqueUnless(hasAlpha),
        hasAlpha,
        initial.chroma,
        initial.chromaSpeed,
        if (initial.gradientEnabled) Color(initial.gradientArgb) else null,
    )
}

@ExperimentalDesignUiApi
public fun ColorPickerModel.toPolyColor(): PolyColor {
    val rawArgb = color.toArgb()
    val polyColor = PolyColor(rawArgb, chroma, chromaSpeed)
    // With no gradient, the main color fills the gradient slot and the flag is off. Readers must
    // check `gradientEnabled` before trusting `gradientArgb`.
    return polyColor.withGradient(gradient != null, gradient?.toArgb() ?: rawArgb)
}

/**
 * The anchored color picker popup; [onDismiss] closes it (usually by flipping the caller's open
 * flag). When [onCommit] is given, changes are reported live through [onColorChanged] and
 * committed on Enter, on pointer release, on dismissal, or when the popup leaves the composition.
 */
@ExperimentalDesignUiApi
@Composable
public fun ColorPickerPopup(
    model: ColorPickerModel,
    onColorChanged: (Color) -> Unit,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
    placement: Placement = Placement.BelowStart,
    chromaCapable: Boolean = false,
    gradientCapable: Boolean = false,
    onCommit: ((Color) -> Unit)? = null,
) = TriggeredColorPickerPopup(
    model, onColorChanged, onDismiss, null,
    modifier, placement, chromaCapable, gradientCapable, onCommit,
)

/**
 * Picker popup with an explicit anchor [trigger].
 */
@Composable
private fun TriggeredColorPickerPopup(
    model: ColorPickerModel,
    onColorChanged: (Color) -> Unit,
    onDismiss: () -> Unit,
    trigger: PopupTrigger?,
    modifier: Modifier = Modifier,
    placement: Placement = Placement.BelowStart,
    chromaCapable: Boolean = false,
    gradientCapable: Boolean = false,
    onCommit: ((Color) -> Unit)? = null,
) {
    if (onCommit == null) {
        // Without `onCommit` there is no staging: the panel gets the caller's callbacks unchanged.
        AnchoredPopup(true, onDismiss, placement, trigger = trigger) {
            ColorPickerPanel(model, onColorChanged, onDismiss, modifier, chromaCapable, gradientCapable)
        }
        return
    }
    // Staged pick: each change marks the stage dirty and is reported live, while `onCommit`
    // only fires when a commit flushes a dirty stage.
    val latestCommit by rememberUpdatedState(onCommit)
    val latestChange by rememberUpdatedState(onColorChanged)
    val latestDismiss by rememberUpdatedState(onDismiss)
    // A plain array rather than Compose state, so marking the stage dirty never triggers
    // recomposition. It is keyed on the model, so a new model starts with nothing staged.
    val dirty = remember(model) { booleanArrayOf(false) }
    // Keyed only on the model, with the callback read through the updated state. A new `onCommit`
    // lambda on each recomposition therefore leaves `commit` unchanged, and neither the dispose
    // effect nor the pointer handler restarts.
    val commit = remember(model) {
        {
            if (dirty[0]) {
                dirty[0] = false
                latestCommit(model.color)
            }
        }
    }
    val change = remember(model) { { color: Color ->
        dirty[0] = true
        latestChange(color)
    } }
    // Dismissing flushes any staged change first.
    val dismiss = remember(commit) { {
        commit()
        latestDismiss()
    } }
    // Runs when the popup leaves the composition and also when `commit` changes identity, which
    // happens when the model changes. A pending pick is flushed before the old `commit` is
    // dropped.
    DisposableEffect(commit) { onDispose(commit) }
    AnchoredPopup(true, dismiss, placement, trigger = trigger) {
        ColorPickerPanel(
            model, change, dismiss,
            modifier.commitOnRelease(commit).commitOnEnter(commit),
            chromaCapable, gradientCapable,
        )
    }
}

/** Enter commits the staged color; the key event is not consumed. */
private fun Modifier.commitOnEnter(commit: () -> Unit): Modifier =
    onPreviewKeyEvent {
        if (it.type == KeyEventType.KeyDown && (it.key == Key.Enter || it.key == Key.NumPadEnter)) commit()
        // Returning false leaves the key event unconsumed, so the panel's own Enter handling still
        // runs after the commit.
        false
    }

/** A completed press anywhere on the panel commits the staged color: the release is how a drag ends. */
private fun Modifier.commitOnRelease(commit: () -> Unit): Modifier =
    pointerInput(commit) {
        awaitEachGesture {
            // Runs in the Initial pass and accepts consumed downs, so the press is seen even when
            // the sliders inside the panel consume it for dragging.
            awaitFirstDown(requireUnconsumed = false, pass = PointerEventPass.Initial)
            // Waits until every pointer is up. With several fingers down, only the last release
            // ends the gesture.
            do {
                val event = awaitPointerEvent(PointerEventPass.Initial)
            } while (event.changes.any { it.pressed })
            // This fires after every press. It only reaches `onCommit` when a change was staged,
            // so a plain click commits nothing.
            commit()
        }
    }

/**
 * A color swatch that opens a color picker popup on click. Its right-click menu offers
 * Copy hex / Paste hex ([colorSwatchMenu]) plus **Reset to default** under a separator when
 * [onReset] is given; [menu] can adjust those entries.
 */
@ExperimentalDesignUiApi
@Composable
public fun ColorSwatchButton(
    color: Color,
    onColorChanged: (Color) -> Unit,
    modifier: Modifier = Modifier,
    label: String? = null,
    hasAlpha: Boolean = true,
    chromaCapable: Boolean = false,
    enabled: Boolean = true,
    interactionSource: MutableInteractionSource? = null,
    onReset: (() -> Unit)? = null,
    menu: (List<MenuEntry>) -> List<MenuEntry> = { it },
) {
    val model = rememberColorPickerModel(color, hasAlpha)
    // Re-seed the model when the bound color changes from outside.
    LaunchedEffect(model, color) {
        // Compares packed ARGB, so the model is not re-set when the bound color only echoes a
        // change the model already holds.
        if (model.color.toArgb() != color.toArgb()) model.set(color.opaqueUnless(hasAlpha))
    }
    SwatchButton(model, onColorChanged,
        modifier, label, hasAlpha, chromaCapable = chromaCapable, gradientCapable = false, enabled, interactionSource, onReset, menu)
}

/** The gradient/chroma-aware overload for a full [PolyColor] value. */
@ExperimentalDesignUiApi
@Composable
public fun ColorSwatchButton(
    color: PolyColor,
    onColorChanged: (PolyColor) -> Unit,
    modifier: Modifier = Modifier,
    label: String? = null,
    hasAlpha: Boolean = true,
    chromaCapable: Boolean = true,
    gradientCapable: Boolean = false,
    enabled: Boolean = true,
    interactionSource: MutableInteractionSource? = null,
    onReset: (() -> Unit)? = null,
    menu: (List<MenuEntry>) -> List<MenuEntry> = { it },
) {
    val model = rememberColorPickerModel(color, hasAlpha)
    val gradient = if (color.gradientEnabled) color.gradientArgb else null
    LaunchedEffect(model, color.rawArgb, color.chroma, color.chromaSpeed, gradient) {
        val current = model.toPolyColor()
        // Treats the stored gradient as null while it is disabled, matching how `gradient` is
        // derived from the bound value. The placeholder color is then not mistaken for a change.
        val gradientChanged = current.gradientArgb.takeIf { current.gradientEnabled } != gradient
        if (current.rawArgb != color.rawArgb || current.chroma != color.chroma || current.chromaSpeed != color.chromaSpeed || gradientChanged) {
            updateColorPickerModel(model, Color(color.rawArgb).opaqueUnless(hasAlpha), color.chroma, color.chromaSpeed, gradient?.let { Color(it) })
        }
    }
    SwatchButton(
        model,
        onColorChanged = { onColorChanged(model.toPolyColor()) },
        modifier, label, hasAlpha, chromaCapable, gradientCapable, enabled, interactionSource, onReset, menu,
    )
}

@Composable
private fun SwatchButton(
    model: ColorPickerModel,
    onColorChanged: (Color) -> Unit,
    modifier: Modifier,
    label: String?,
    hasAlpha: Boolean,
    chromaCapable: Boolean,
    gradientCapable: Boolean,
    enabled: Boolean,
    interactionSource: MutableInteractionSource?,
    onReset: (() -> Unit)?,
    menu: (List<MenuEntry>) -> List<MenuEntry>,
) {
    val theme = PolyTheme.current
    val interaction = interactionSource ?: remember { MutableInteractionSource() }
    val hovered by interaction.collectIsHoveredAsState()
    var open by remember { mutableStateOf(false) }
    // Disabling the swatch also closes an open popup.
    LaunchedEffect(enabled) { if (!enabled) open = false }
    // The popup anchors to the trigger registered on the swatch.
    val trigger = rememberPopupTrigger()
    val shape = theme.shapes.small
    // While chroma is on, the swatch shows the live chroma color.
    val shown = rememberShownColor(model)

    // With the gradient feature on and a second stop set, the swatch is filled with a
    // horizontal gradient.
    val gradientEnd = model.gradient
    // Chroma takes precedence: while it is on, the swatch stays solid even when a gradient stop is
    // set.
    val fill = if (gradientEnd != null && !model.chroma && gradientCapable) {
        Brush.horizontalGradient(listOf(shown, gradientEnd))
    } else {
        SolidColor(shown)
    }
    val border by Motion.animateColorAsState(
        when {
            !enabled -> theme.borderColor
            hovered || open -> theme.textColor.copy(alpha = 0.3f)
            else -> theme.borderColor
        },
        Motion.colorSpec(Motion.fast),
        "swatchBorder",
    )
    val latestChanged by rememberUpdatedState(onColorChanged)
    val latestReset by rememberUpdatedState(onReset)
    val latestMenu by rememberUpdatedState(menu)
    val spoken = label ?: "${localized("oneconfig.colour", "Colour")} #${colorToHex(model.color)}"
    Box(modifier) {
        Row(
            modifier = Modifier
                .contextMenu(enabled) {
                    // Reads the latest callbacks, so the menu lambda never calls a stale
                    // `onReset`, `menu` or `onColorChanged`.
                    latestMenu(
                        colorSwatchMenu(model, hasAlpha, { pasted ->
                            model.set(pasted)
                            latestChanged(pasted)
                        }, latestReset),
                    )
                }
                .popupTrigger(trigger)
                .graphicsLayer { alpha = if (enabled) 1f else theme.disabledAlpha }
                .control(
                    spoken,
                    { open = !open },
                    enabled = enabled,
                    shape = if (label == null) shape else theme.shapes.medium,
                    indication = label != null,
                    interactionSource = interaction,
                )
                .then(
                    if (label != null) {
                        Modifier.heightIn(min = ControlSize.Compact.height).padding(horizontal = 6.dp)
                    } else {
                        Modifier
                    },
                ),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Box(
                modifier = Modifier
                    .size(SWATCH_SIZE)
                    .clip(shape)
                    .transparencyCheckerboard()
                    .background(fill, shape)
                    .border(1.dp, border, shape),
            )
            if (label != null) {
                Text(
                    text = label,
                    color = theme.textColor,
                    style = theme.typography.label,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }

        if (open) {
            // Passes no `onCommit`, so swatch pickers are never staged and every change goes
            // straight to `onColorChanged`.
            TriggeredColorPickerPopup(model, onColorChanged, { open = false }, trigger, chromaCapable = chromaCapable, gradientCapable = gradientCapable)
        }
    }
}

/**
 * The color the swatch shows: while chroma is on, the model's color cycled on every animation
 * frame; otherwise the model's color itself.
 */
@Composable
private fun rememberShownColor(model: ColorPickerModel): Color {
    var shown by remember(model) { mutableStateOf(model.color) }
    val chroma = model.chroma
    val base = model.color
    val argb = base.toArgb()
    val speed = model.chromaSpeed
    LaunchedEffect(model, chroma, argb, speed) {
        if (!chroma) return@LaunchedEffect
        val turning = PolyColor(argb, true, speed)
        // Loops until the effect is cancelled. That happens when chroma turns off, when the color
        // or speed changes, or when the swatch leaves the composition.
        while (true) withInfiniteAnimationFrameNanos { shown = Color(turning.argb) }
    }
    // When chroma is off, the base color is returned directly, so a value left in `shown` by an
    // earlier chroma run is never displayed.
    return if (chroma) shown else base
}

// --- Right-click menu ---

internal fun Color.opaqueUnless(hasAlpha: Boolean): Color =
    if (hasAlpha) this else copy(alpha = 1f)

/**
 * The right-click menu entries for a color swatch: Copy hex, Paste hex, and, when [onReset]
 * is given, a last **Reset to default** under a separator. [onPaste] receives the parsed
 * clipboard color (made opaque unless [hasAlpha]); Paste hex is disabled when the clipboard
 * holds nothing parseable or the same color as [color].
 */
@ExperimentalDesignUiApi
public fun colorSwatchMenu(
    model: ColorPickerModel,
    hasAlpha: Boolean,
    onPaste: (Color) -> Unit,
    onReset: (() -> Unit)? = null,
    color: Color = model.color,
): List<MenuEntry> {
    val host = DesignUi.host
    // The clipboard is read when the entries are built, not when Paste is clicked. The paste
    // applies the color that was parsed at build time.
    val pasted = host.clipboardText()?.trim()
        ?.let { text -> runCatching { PolyColor.hex(text) }.getOrNull() }
        ?.let { Color(it.rawArgb).opaqueUnless(hasAlpha) }
    return buildList {
        // The copied text always carries a leading `#` in front of `colorToHex`.
        add(MenuAction(localized("oneconfig.menu.option.copy_hex", "Copy hex"), { host.setClipboardText("#${colorToHex(color)}") }, "copy"))
        add(
            MenuAction(
                localized("oneconfig.menu.option.paste_hex", "Paste hex"), { if (pasted != null) onPaste(pasted) }, "clipboard",
                enabled = pasted != null && pasted.toArgb() != color.toArgb(),
            ),
        )
        if (onReset != null) {
            add(MenuSeparator)
            add(MenuAction(localized("oneconfig.menu.option.reset", "Reset to default"), onReset, "refresh"))
        }
    }
}

@ExperimentalDesignUiApi
public fun colorToHex(color: Color): String = internalColorToHex(color)
