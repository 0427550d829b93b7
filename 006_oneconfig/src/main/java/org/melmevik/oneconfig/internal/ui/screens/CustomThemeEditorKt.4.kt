/*
 * Holds the building blocks of the custom theme editor: a grouped table of editable theme color
 * tokens, a modifier for the editor's content area, and ColorField, a clickable color row that
 * opens a picker popup. Each TokenSpec pairs a label with a getter and a setter, and the setter
 * returns a copied theme, so edits produce a new theme rather than changing one in place.
 * ColorField keeps only its own open or closed state and reports committed colors through
 * onChange, leaving storage to the caller.
 */
package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import org.melmevik.oneconfig.api.ui.v1.components.ColorPickerPopup
import org.melmevik.oneconfig.api.ui.v1.components.oneConfigClickable
import org.melmevik.oneconfig.api.ui.v1.components.rememberColorPickerModel
import org.melmevik.oneconfig.internal.ui.components.Text
import org.melmevik.oneconfig.internal.ui.components.glassHover
import org.melmevik.oneconfig.internal.ui.components.liquidGlass
import org.melmevik.oneconfig.internal.ui.themes.accent
import org.melmevik.oneconfig.internal.ui.themes.localTheme

private val previewDrawerWidth = 280.dp

/**
 * Groups the token rows under section titles, in display order. Each setter lambda takes a theme t
 * and a color c and returns t.copy with just that one field replaced, while the getter reads the
 * same field back.
 */
private val TokenGroups: List<Pair<String, List<TokenSpec>>> = listOf(
    "Accent" to listOf(
        TokenSpec("Primary", { it.primaryAccent }, { t, c -> t.copy(primaryAccent = c) }),
        TokenSpec("Secondary", { it.secondaryAccent }, { t, c -> t.copy(secondaryAccent = c) }),
        TokenSpec("Gradient via", { it.gradientViaColor }, { t, c -> t.copy(gradientViaColor = c) }),
        TokenSpec("Success", { it.successColor }, { t, c -> t.copy(successColor = c) }),
        TokenSpec("Warning", { it.warningColor }, { t, c -> t.copy(warningColor = c) }),
        TokenSpec("Error", { it.errorColor }, { t, c -> t.copy(errorColor = c) }),
        TokenSpec("Info", { it.infoColor }, { t, c -> t.copy(infoColor = c) }),
    ),
    "Surfaces" to listOf(
        TokenSpec("Background", { it.backgroundColor }, { t, c -> t.copy(backgroundColor = c) }),
        TokenSpec("Surface", { it.surfaceColor }, { t, c -> t.copy(surfaceColor = c) }),
        TokenSpec("Surface alt", { it.surfaceColorAlt }, { t, c -> t.copy(surfaceColorAlt = c) }),
        TokenSpec("Overlay", { it.overlayColor }, { t, c -> t.copy(overlayColor = c) }),
        TokenSpec("Tint", { it.tintColor }, { t, c -> t.copy(tintColor = c) }),
    ),
    "Components" to listOf(
        TokenSpec("Comp. bg", { it.componentBackground }, { t, c -> t.copy(componentBackground = c) }),
        TokenSpec("Comp. bg hi", { it.componentBackgroundHighlighted }, { t, c -> t.copy(componentBackgroundHighlighted = c) }),
        TokenSpec("Border", { it.borderColor }, { t, c -> t.copy(borderColor = c) }),
        TokenSpec("Separator", { it.separatorColor }, { t, c -> t.copy(separatorColor = c) }),
    ),
    "Text" to listOf(
        TokenSpec("Text", { it.textColor }, { t, c -> t.copy(textColor = c) }),
        TokenSpec("Text secondary", { it.textColorSecondary }, { t, c -> t.copy(textColorSecondary = c) }),
        TokenSpec("On accent", { it.onAccentTextColor }, { t, c -> t.copy(onAccentTextColor = c) }),
        TokenSpec("Control text", { it.buttonTextColor }, { t, c -> t.copy(buttonTextColor = c) }),
        TokenSpec("Control font", { it.buttonFontColor }, { t, c -> t.copy(buttonFontColor = c) }),
        TokenSpec("Chip text", { it.chipFontColor }, { t, c -> t.copy(chipFontColor = c) }),
        TokenSpec("Chip menu text", { it.chipMenuFontColor }, { t, c -> t.copy(chipMenuFontColor = c) }),
    ),
)

/**
 * The 20dp padding comes before verticalScroll, so the margin stays fixed outside the scrolling
 * area. A null ScrollState leaves the content unscrollable.
 */
private fun Modifier.editorContent(scroll: ScrollState?): Modifier = run {
    val outer = this.fillMaxSize().padding(20.dp)
    if (scroll == null) outer else outer.verticalScroll(scroll)
}

/**
 * Shares the slider track height, so color fields are exactly as tall as sliders placed next to
 * them.
 */
private val EditorControlHeight = ConfigLayout.sliderTrackHeight

private val previewButtonHoverModifier = Modifier

/**
 * Shows a swatch, an optional label and the hex text. Clicking the row toggles a picker popup.
 * Only the opaque part of the color is edited, and the incoming alpha is carried through on
 * commit.
 */
@Composable
private fun ColorField(
    label: String?,
    color: Color,
    selected: Boolean,
    onChange: (Color) -> Unit,
) {
    val theme = localTheme.current
    val radius = theme.buttonShape
    val circle = theme.shapes.circle
    // The same hex string is shown in the row and used in the accessibility description.
    val hex = opaqueHex(color)
    // Remembered per field instance, so opening one field's popup does not open any other.
    var expanded by remember { mutableStateOf(false) }
    Box {
        // Selection only changes the border, which becomes a 2dp accent line instead of the usual
        // 1dp border color. With label "Primary" the content description is "Primary" followed by
        // a space and the hex. With no label it is the hex alone.
        Row(
            modifier = Modifier
                .height(EditorControlHeight)
                .liquidGlass(shape = radius)
                .background(theme.componentBackground, radius)
                .border(if (selected) 2.dp else 1.dp, if (selected) accent else theme.borderColor, radius)
                .glassHover(radius, 0.75.dp)
                .oneConfigClickable(
                    contentDescription = if (label == null) hex else "$label $hex",
                    onClick = { expanded = !expanded },
                    shape = radius,
                )
                .padding(horizontal = 10.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The swatch forces alpha to 1, so a translucent token still shows its full hue.
            Box(
                Modifier
                    .size(14.dp)
                    .background(color.copy(alpha = 1f), circle)
                    .border(1.dp, theme.borderColor, circle),
            )
            // A null label drops this text, leaving only the swatch and the hex.
            if (label != null) {
                Text(
                    label,
                    color = theme.textColor,
                    fontSize = localTheme.current.typography.label.fontSize,
                    maxLines = 1,
                )
            }
            Text(
                hex,
                color = theme.textColorSecondary,
                fontSize = localTheme.current.typography.label.fontSize,
                maxLines = 1,
            )
        }

        // The model is remembered inside this branch, so closing the popup discards it. Reopening
        // starts a fresh model from the current color.
        if (expanded) {
            // The picker starts from the opaque color, so it never edits transparency.
            val model = rememberColorPickerModel(initial = color.copy(alpha = 1f), false)
            // Commit puts the original alpha back. For example, a color with alpha 0.5 stays at
            // 0.5 whatever hue is picked. Commit does not close the popup; only dismiss sets
            // expanded to false.
            ColorPickerPopup(
                model = model,
                onCommit = { onChange(it.copy(alpha = color.alpha)) },
                onDismiss = { expanded = false },
            )
        }
    }
}
