/*
 * Keeps the older OneConfig UI colour-picker API working by forwarding each deprecated call to its
 * counterpart in the design-ui kit. Values that differ between the two APIs are converted at the
 * boundary: `toKit()` on models, placements and menu entries going in, and `toOld()` on models and
 * entries coming back. Colours and callbacks pass through unchanged. The two hidden overloads at
 * the end exist only so that already-compiled callers still link, and they open the kit panel
 * directly instead of the popup.
 */
package org.melmevik.oneconfig.api.ui.v1.components

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import org.melmevik.compose.render.PolyColor
import org.melmevik.design.ui.components.ColorPickerPopup as KitColorPickerPopup
import org.melmevik.design.ui.components.ColorSwatchButton as KitColorSwatchButton
import org.melmevik.design.ui.internal.components.ColorPickerPanel as KitColorPickerPanel
import org.melmevik.design.ui.components.toPolyColor
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi
import org.melmevik.oneconfig.api.ui.v1.internal.compat.MappedList
import org.melmevik.oneconfig.api.ui.v1.internal.compat.toKit
import org.melmevik.oneconfig.api.ui.v1.internal.compat.toOld

// ---- model ----

@Deprecated(message = "Moved to design-ui as org.melmevik.design.ui.components.rememberColorPickerModel. This will be removed in a later release.", replaceWith = ReplaceWith(expression = "rememberColorPickerModel(initial = initial, hasAlpha = hasAlpha)", imports = ["org.melmevik.design.ui.components.rememberColorPickerModel"]))
@ExperimentalOneConfigUiApi
@Composable
fun rememberColorPickerModel(initial: Color, hasAlpha: Boolean = true): ColorPickerModel =
    org.melmevik.design.ui.components.rememberColorPickerModel(initial, hasAlpha).toOld()

/**
 * This is the `PolyColor` overload, so callers holding a `PolyColor` skip converting to `Color`
 * first. Apart from the type of `initial`, it behaves like the `Color` overload: the kit builds
 * and remembers the model, and the result is wrapped back into the old `ColorPickerModel` type
 * with `toOld()`.
 */
@Deprecated(message = "Moved to design-ui as org.melmevik.design.ui.components.rememberColorPickerModel. This will be removed in a later release.", replaceWith = ReplaceWith(expression = "rememberColorPickerModel(initial = initial, hasAlpha = hasAlpha)", imports = ["org.melmevik.design.ui.components.rememberColorPickerModel"]))
@ExperimentalOneConfigUiApi
@Composable
fun rememberColorPickerModel(initial: PolyColor, hasAlpha: Boolean = true): ColorPickerModel =
    org.melmevik.design.ui.components.rememberColorPickerModel(initial, hasAlpha).toOld()

/**
 * The old model is first turned into the kit model, so the call that follows is the kit's own
 * `toPolyColor` extension on that model rather than this one.
 */
@Deprecated(message = "Moved to design-ui as org.melmevik.design.ui.components.toPolyColor. This will be removed in a later release.", replaceWith = ReplaceWith(expression = "this.toPolyColor()", imports = ["org.melmevik.design.ui.components.toPolyColor"]))
@ExperimentalOneConfigUiApi
fun ColorPickerModel.toPolyColor(): PolyColor = toKit().toPolyColor()

// ---- panel / popup ----

@Deprecated(message = "Moved to design-ui as org.melmevik.design.ui.components.ColorPickerPopup. This will be removed in a later release.", replaceWith = ReplaceWith(expression = "ColorPickerPopup(model = model, onColorChanged = onColorChanged, onDismiss = onDismiss, modifier = modifier, placement = placement, chromaCapable = chromaCapable, gradientCapable = gradientCapable, onCommit = onCommit)", imports = ["org.melmevik.design.ui.components.ColorPickerPopup"]))
@ExperimentalOneConfigUiApi
@Composable
fun ColorPickerPopup(
    model: ColorPickerModel,
    onColorChanged: (Color) -> Unit,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
    placement: Placement = Placement.BelowStart,
    chromaCapable: Boolean = false,
    gradientCapable: Boolean = false,
    onCommit: ((Color) -> Unit)? = null,
) {
    // Only the model and the placement need converting; the callbacks, the modifier and the two
    // capability flags already have the types the kit expects. `onCommit` stays null when the
    // caller gives none, and the kit popup decides what null means.
    KitColorPickerPopup(
        model = model.toKit(),
        onColorChanged = onColorChanged,
        onDismiss = onDismiss,
        modifier = modifier,
        placement = placement.toKit(),
        chromaCapable = chromaCapable,
        gradientCapable = gradientCapable,
        onCommit = onCommit,
    )
}

// ---- swatch button ----

@Deprecated(message = "Moved to design-ui as org.melmevik.design.ui.components.ColorSwatchButton. This will be removed in a later release.", replaceWith = ReplaceWith(expression = "ColorSwatchButton(color = color, onColorChanged = onColorChanged, modifier = modifier, label = label, hasAlpha = hasAlpha, chromaCapable = chromaCapable, enabled = enabled, interactionSource = interactionSource, onReset = onReset, menu = menu)", imports = ["org.melmevik.design.ui.components.ColorSwatchButton"]))
@ExperimentalOneConfigUiApi
@Composable
fun ColorSwatchButton(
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
    // The menu hook bridges two entry types in both directions. The kit's entries are mapped to
    // old `MenuEntry` values, the caller's `menu` function transforms that list, and the result is
    // wrapped in a `MappedList` that turns each entry back into a kit entry with `toKit()`. With
    // the default `{ it }`, the kit gets back the same entries it supplied, after one round trip
    // through the conversion.
    KitColorSwatchButton(
        color = color,
        onColorChanged = onColorChanged,
        modifier = modifier,
        label = label,
        hasAlpha = hasAlpha,
        chromaCapable = chromaCapable,
        enabled = enabled,
        interactionSource = interactionSource,
        onReset = onReset,
        menu = { kitEntries -> MappedList(menu(kitEntries.map { it.toOld() })) { entry -> entry.toKit() } },
    )
}

/**
 * Its defaults differ from the `Color` overload: `chromaCapable` defaults to true here, and this
 * overload alone exposes `gradientCapable`. Callers moving between the two overloads should check
 * these flags, because leaving them at their defaults does not give the same behaviour.
 */
@Deprecated(message = "Moved to design-ui as org.melmevik.design.ui.components.ColorSwatchButton. This will be removed in a later release.", replaceWith = ReplaceWith(expression = "ColorSwatchButton(color = color, onColorChanged = onColorChanged, modifier = modifier, label = label, hasAlpha = hasAlpha, chromaCapable = chromaCapable, gradientCapable = gradientCapable, enabled = enabled, interactionSource = interactionSource, onReset = onReset, menu = menu)", imports = ["org.melmevik.design.ui.components.ColorSwatchButton"]))
@ExperimentalOneConfigUiApi
@Composable
fun ColorSwatchButton(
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
    // Color and callback go to the kit unconverted as `PolyColor` values; the menu is bridged the
    // same way as in the `Color` overload, with old entries shown to the caller's `menu` and
    // `toKit()` applied to whatever it returns.
    KitColorSwatchButton(
        color = color,
        onColorChanged = onColorChanged,
        modifier = modifier,
        label = label,
        hasAlpha = hasAlpha,
        chromaCapable = chromaCapable,
        gradientCapable = gradientCapable,
        enabled = enabled,
        interactionSource = interactionSource,
        onReset = onReset,
        menu = { kitEntries -> MappedList(menu(kitEntries.map { it.toOld() })) { entry -> entry.toKit() } },
    )
}

// ---- menu / helpers ----

@Deprecated(message = "Moved to design-ui as org.melmevik.design.ui.components.colorSwatchMenu. This will be removed in a later release.", replaceWith = ReplaceWith(expression = "colorSwatchMenu(model = model, hasAlpha = hasAlpha, onPaste = onPaste, onReset = onReset, color = color)", imports = ["org.melmevik.design.ui.components.colorSwatchMenu"]))
@ExperimentalOneConfigUiApi
fun colorSwatchMenu(
    model: ColorPickerModel,
    hasAlpha: Boolean,
    onPaste: (Color) -> Unit,
    onReset: (() -> Unit)? = null,
    color: Color = model.color,
): List<MenuEntry> = org.melmevik.design.ui.components.colorSwatchMenu(
    model = model.toKit(),
    hasAlpha = hasAlpha,
    onPaste = onPaste,
    onReset = onReset,
    color = color,
).map { it.toOld() }

/**
 * A pure delegation; the hex format it returns is whatever the kit's `colorToHex` produces.
 */
@Deprecated(message = "Moved to design-ui as org.melmevik.design.ui.components.colorToHex. This will be removed in a later release.", replaceWith = ReplaceWith(expression = "colorToHex(color = color)", imports = ["org.melmevik.design.ui.components.colorToHex"]))
@ExperimentalOneConfigUiApi
fun colorToHex(color: Color): String = org.melmevik.design.ui.components.colorToHex(color)

// ---- removed signatures, kept for binary compatibility ----

/** Older overload: shows the panel directly, with chroma enabled and no gradient. */
@Deprecated("Kept for binary compatibility", level = DeprecationLevel.HIDDEN)
@ExperimentalOneConfigUiApi
@Composable
fun ColorPickerPopup(model: ColorPickerModel, onColorChanged: (Color) -> Unit, onClose: () -> Unit) {
    // With `DeprecationLevel.HIDDEN`, this overload cannot be called from source and only
    // satisfies compiled callers. It renders `KitColorPickerPanel` instead of the popup, so no
    // placement applies, and the positional arguments fix the modifier to `Modifier`, chroma to
    // true and gradient to false. The positional order has to match the panel's parameter order.
    KitColorPickerPanel(model.kitModel(), onColorChanged, onClose, Modifier, true, false)
}

/** Older overload: shows the panel directly, with chroma as given and no gradient. */
@Deprecated("Kept for binary compatibility", level = DeprecationLevel.HIDDEN)
@ExperimentalOneConfigUiApi
@Composable
fun ColorPickerPopup(model: ColorPickerModel, onColorChanged: (Color) -> Unit, onClose: () -> Unit, chromaCapable: Boolean) {
    // Same as the three-argument hidden overload, except that the caller's `chromaCapable`
    // replaces the fixed true; gradient stays false.
    KitColorPickerPanel(model.kitModel(), onColorChanged, onClose, Modifier, chromaCapable, false)
}
