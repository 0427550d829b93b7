/*
 * Renders a colour setting either as a swatch button or as an inline field that opens a picker
 * popup, and writes each choice back to the option's property. ColorOption reads the property's
 * shown value, turns it into a Compose Color and builds a ColorPickerModel from it. When the value
 * is a PolyColor, the model also takes its chroma and gradient settings. A currentColor state
 * mirrors the model for display and is updated by the chroma animation and by persistColor. Picks
 * and pastes from the swatch, the popup or the context menu all go through persistColor, which
 * converts the colour to the property's declared type before setting it.
 */
package org.melmevik.oneconfig.internal.ui.components.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.unit.dp
import org.melmevik.compose.render.PolyColor
import org.melmevik.design.ui.a11y.Motion
import org.melmevik.design.ui.components.ColorPickerPopup
import org.melmevik.design.ui.components.ColorSwatchButton
import org.melmevik.design.ui.components.MenuEntry
import org.melmevik.design.ui.components.MenuSeparator
import org.melmevik.design.ui.components.Placement
import org.melmevik.design.ui.components.colorSwatchMenu
import org.melmevik.design.ui.components.contextMenu
import org.melmevik.design.ui.components.control
import org.melmevik.design.ui.components.toPolyColor
import org.melmevik.design.ui.internal.components.ChromaColorAnimation
import org.melmevik.design.ui.internal.components.ColorPickerModel
import org.melmevik.design.ui.internal.components.Icon
import org.melmevik.design.ui.internal.components.animatedFrame
import org.melmevik.design.ui.internal.components.colorToHex
import org.melmevik.design.ui.components.rememberInteractionSource
import org.melmevik.design.ui.internal.themes.LocalTheme
import org.melmevik.design.ui.internal.themes.readableOn
import org.melmevik.design.ui.internal.themes.updateAccent
import org.melmevik.design.ui.theme.PolyTheme
import org.melmevik.oneconfig.api.ui.v1.menu.OptionMenuContributors
import org.melmevik.oneconfig.api.config.v1.Property
import org.melmevik.oneconfig.internal.ui.api.shown
import org.melmevik.oneconfig.internal.ui.api.settings.ColorOptionData
import org.melmevik.oneconfig.internal.ui.components.Text
import org.melmevik.oneconfig.internal.ui.components.translated

/**
 * Convenience overload that always renders the option enabled.
 */
@Composable
fun ColorOption(data: ColorOptionData) = ColorOption(
    data = data,
    enabled = true
)

@Composable
fun ColorOption(data: ColorOptionData, enabled: Boolean) {
    // Keyed on the property object, so the value is read once per property instance, not on every
    // recomposition.
    val shown = remember(data.prop) { shown(data.prop) }
    // Turns each supported value type into a Compose Color, and drops alpha unless the option
    // allows it. For example, Int 0x80FF0000 with alpha off becomes opaque red, and java.awt.Color
    // channels of 0 to 255 are divided by 255. Any other type falls back to white.
    val initialColor = remember(data.prop, shown) {
        when (shown) {
            is Color -> shown
            is PolyColor -> Color(shown.rawArgb).let { if (data.alpha) it else it.copy(alpha = 1f) }
            is Int -> Color(shown).let { if (data.alpha) it else it.copy(alpha = 1f) }
            is java.awt.Color -> Color(
                shown.red / 255f,
                shown.green / 255f,
                shown.blue / 255f,
                if (data.alpha) shown.alpha / 255f else 1f
            )
            else -> Color.White
        }
    }

    // Display state for the field. It starts at the normalised colour and is later overwritten by
    // the animation callback and by persistColor.
    val currentColor = remember(data.prop) {
        mutableStateOf(initialColor)
    }

    // The model is rebuilt only when the property or its shown value changes, so edits made inside
    // the picker survive recomposition.
    val model = remember(data.prop, shown) {
        ColorPickerModel(
            initialColor,
            data.alpha
        ).apply {
            // Values that are not PolyColor get chroma off, speed 1 and gradient off. Their
            // gradientColor stays at whatever the model starts with.
            val polyColor = shown as? PolyColor
            chromaEnabled = polyColor?.chroma ?: false
            chromaSpeed = polyColor?.chromaSpeed ?: 1f
            gradientEnabled = polyColor?.gradientEnabled ?: false
            if (polyColor != null) gradientColor = Color(polyColor.gradientArgb)
        }
    }

    // lets the model's chroma animation update the displayed colour
    val onColorChanged = { color: Color ->
        currentColor.value = color
        if (data.prop.type == PolyColor::class.java) {
            // Only PolyColor-typed options refresh the theme accent when the animated colour
            // changes.
            updateAccent()
        }
    }
    // The callback reads the model's current colour rather than a passed value, so the displayed
    // colour follows the model's animated state.
    ChromaColorAnimation(model) { onColorChanged(model.currentColor()) }

    // Only PolyColor-typed options are offered chroma and gradient controls.
    val polyColorValue = data.prop.type == PolyColor::class.java

    // resettable only when the option declares a default
    val onReset = if (optionHasDefault(data.prop)) {
        { resetOption(data.prop) }
    } else {
        // Without a declared default, no reset action is passed down.
        null
    }

    // extra context-menu entries contributed for this option, read when the menu opens
    val extraEntries: () -> List<MenuEntry> = { OptionMenuContributors.entriesFor(data.prop) }

    // Swatch mode renders only a button and skips the inline field.
    if (data.swatch) {
        // swatch mode: a single button that opens the colour picker popup
        if (polyColorValue) {
            // A PolyColor swatch hands back a full PolyColor. adopt loads it into the model, and
            // the model's saved colour is then persisted.
            ColorSwatchButton(
                color = model.toPolyColor(),
                onColorChanged = { color ->
                    model.adopt(color)
                    model.persistColor(data, currentColor, model.savedColor())
                },
                hasAlpha = data.alpha,
                chromaCapable = true,
                gradientCapable = data.gradient,
                enabled = enabled,
                onReset = onReset,
                menu = { menu ->
                    val extras = extraEntries()
                    if (extras.isEmpty()) menu else menu + MenuSeparator + extras
                }
            )
        } else {
            // A plain swatch works with Compose Colors only, so the picked colour is set on the
            // model and persisted as given.
            ColorSwatchButton(
                color = model.savedColor(),
                onColorChanged = { color ->
                    model.set(color)
                    model.persistColor(data, currentColor, color)
                },
                hasAlpha = data.alpha,
                enabled = enabled,
                onReset = onReset,
                menu = { menu ->
                    val extras = extraEntries()
                    if (extras.isEmpty()) menu else menu + MenuSeparator + extras
                }
            )
        }
        // Returning here keeps the inline field from being drawn under the swatch.
        return
    }

    // Gradient editing needs both the option's gradient flag and a PolyColor type.
    ColorPicker(
        model = model,
        color = currentColor.value,
        onColorChanged = { color ->
            model.persistColor(data, currentColor, color)
        },
        chromaCapable = polyColorValue,
        gradientCapable = data.gradient && polyColorValue,
        enabled = enabled,
        onReset = onReset,
        extraEntries = extraEntries
    )
}

// loads a chosen PolyColor into the model; chroma is switched off while the base colour is set
private fun ColorPickerModel.adopt(color: PolyColor) {
    chromaEnabled = false
    set(Color(color.rawArgb))
    // The speed is set before chroma is switched back on, so chroma restarts at the new speed.
    chromaSpeed = color.chromaSpeed
    chromaEnabled = color.chroma
    gradientEnabled = color.gradientEnabled
    // A disabled gradient leaves the model's previous gradientColor in place.
    if (color.gradientEnabled) gradientColor = Color(color.gradientArgb)
}

@Composable
internal fun ColorPicker(
    model: ColorPickerModel,
    color: Color,
    onColorChanged: (Color) -> Unit,
    chromaCapable: Boolean,
    gradientCapable: Boolean,
    enabled: Boolean,
    onReset: (() -> Unit)?,
    extraEntries: () -> List<MenuEntry>
) {
    val oneColors = LocalTheme.current
    val interactionSource = rememberInteractionSource()
    val hovered by interactionSource.collectIsHoveredAsState()
    var showPicker by remember { mutableStateOf(false) }
    // The context-menu lambda can outlive a composition, so it reads callbacks through these
    // holders to always call the latest ones.
    val latestOnColorChanged = rememberUpdatedState(onColorChanged)
    val latestOnReset = rememberUpdatedState(onReset)
    // The icon and text colour is chosen to stay readable on the current fill and animates as the
    // fill changes.
    val labelColor = Motion.animateColorAsState(color.readableOn())
    // the border brightens while hovered or while the popup is open
    val borderColor = Motion.animateColorAsState(if (enabled && (hovered || showPicker)) oneColors.textColor.copy(alpha = 0.3f) else oneColors.borderColor)
    // a two-stop gradient only when gradient mode is on and chroma is off
    val showGradient = gradientCapable && model.gradientEnabled && !model.chromaEnabled
    val fill = if (showGradient) {
        // Runs left to right from the main colour to the gradient colour.
        Brush.horizontalGradient(listOf(color, model.gradientColor))
    } else {
        SolidColor(color)
    }
    val hex = colorToHex(color)
    // Spoken label for the control, for example "Colour #" followed by the hex string. "Colour" is
    // used as the fallback text for the translation key.
    val spoken = translated("oneconfig.colour", "Colour") + " #" + hex
    val disabledAlpha = PolyTheme.current.disabledAlpha
    // A disabled control is drawn at the theme's disabled alpha and keeps its context menu, but
    // the menu is built with enabled = false.
    val contextMenu = Modifier
        .graphicsLayer { alpha = if (enabled) 1f else disabledAlpha }
        .contextMenu(enabled = enabled) {
            // Pasting sets the model first and then reports the model's saved colour, so the
            // stored value matches what the model holds.
            val base = colorSwatchMenu(
                model = model,
                hasAlpha = model.alphaEnabled,
                onPaste = { pasted ->
                    model.set(pasted)
                    latestOnColorChanged.value(model.savedColor())
                },
                onReset = latestOnReset.value
            )
            val extras = extraEntries()
            // The separator is added only when there are extra entries, so the menu never ends in
            // a bare separator.
            if (extras.isEmpty()) base else base + MenuSeparator + extras
        }
    // The popup is composed inside this Box so that it is positioned relative to the field.
    return Box(modifier = contextMenu, contentAlignment = Alignment.TopStart) {
        // Modifier order matters: control handles clicks within the field shape, the fill is
        // painted next, and animatedFrame draws only the border over it with a transparent fill.
        // Padding then insets the icon and text.
        Row(
            modifier = Modifier
                .heightIn(min = OptionControlHeight)
                .control(
                    label = spoken,
                    onClick = { showPicker = !showPicker },
                    enabled = enabled,
                    shape = oneColors.shapes.field,
                    interactionSource = interactionSource
                )
                .graphicsLayer { }
                .background(fill, oneColors.shapes.field)
                .animatedFrame(
                    shape = oneColors.shapes.field,
                    fill = { Color.Transparent },
                    accentAlpha = null,
                    border = { borderColor.value },
                )
                .padding(horizontal = 12.dp, vertical = 4.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(
                name = "paintbrush",
                modifier = Modifier.size(14.dp),
                tintProducer = { labelColor.value }
            )
            // In gradient mode both ends are shown, for example "#hex → #hex2".
            Text(
                text = if (showGradient) "#$hex → #${colorToHex(model.gradientColor)}" else "#$hex",
                color = Color.Unspecified,
                fontSize = oneColors.typography.label.fontSize,
                colorProducer = { labelColor.value }
            )
        }
        // Turning enabled off hides the popup but leaves showPicker unchanged, so the popup
        // returns if the option is enabled again.
        if (showPicker && enabled) {
            ColorPickerPopup(
                model = model,
                onColorChanged = onColorChanged,
                onDismiss = { showPicker = false },
                placement = Placement.BelowEnd,
                chromaCapable = chromaCapable,
                gradientCapable = gradientCapable
            )
        }
    }
}

// stores a chosen colour in the option's own type: Int options take the ARGB int, PolyColor
// options take the model's chroma and gradient settings, java.awt.Color keeps the alpha
// channel, and every other type takes the Compose Color
@Suppress("UNCHECKED_CAST")
private fun ColorPickerModel.persistColor(
    data: ColorOptionData,
    currentColor: MutableState<Color>,
    color: Color
) {
    // The display takes the model's current colour rather than the color argument, so chroma state
    // set in the model is reflected.
    currentColor.value = this.currentColor()
    when {
        // Both the boxed and the primitive Int class are checked, because a property's declared
        // type may be either one.
        data.prop.type == Int::class.javaObjectType
            || data.prop.type == Int::class.javaPrimitiveType -> {
            (data.prop as Property<Any>).set(color.toArgb())
        }
        // the gradient is only stored when the option allows it
        data.prop.type == PolyColor::class.java -> {
            // Combines the picked ARGB value with the model's chroma state. The gradient is kept
            // only if both the option and the model enable it.
            val result = PolyColor(color.toArgb(), chromaEnabled, chromaSpeed)
                .withGradient(
                    enabled = data.gradient && gradientEnabled,
                    argb = gradientColor.toArgb()
                )
            (data.prop as Property<Any>).set(result)
            // Refreshes the theme accent after the new PolyColor is stored.
            updateAccent()
        }
        data.prop.type == java.awt.Color::class.java -> {
            // The true flag makes java.awt.Color read the alpha bits from the ARGB int instead of
            // forcing it opaque.
            val argb = color.toArgb()
            (data.prop as Property<Any>).set(java.awt.Color(argb, true))
        }
        else -> {
            (data.prop as Property<Any>).set(color)
        }
    }
}
