/*
 * Draws one card for a theme family, combining the globally active theme from ThemeRegistry with a
 * remembered per-card variant name that picks which variant is previewed. That previewed variant
 * drives the SVG preview, the variant controls, the caption and the copy action, which are all
 * handed to ThemeCardShell. Every variant pick goes through one callback, so only the card holding
 * the active theme changes ThemeRegistry. The copy button's tooltip switches to fullMessage once
 * CustomThemes holds eight or more specs.
 */
package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import org.melmevik.oneconfig.internal.ui.components.translated
import org.melmevik.oneconfig.internal.ui.sound.UiSoundEvent
import org.melmevik.oneconfig.internal.ui.sound.UiSounds
import org.melmevik.oneconfig.internal.ui.themes.CustomThemes
import org.melmevik.oneconfig.internal.ui.themes.ThemeRegistry
import org.melmevik.oneconfig.internal.ui.themes.UITheme
import org.melmevik.oneconfig.internal.ui.themes.palette

private val ThemePreviewWidth = 218.dp
private val ThemePreviewHeight = 122.dp

@Composable
private fun ThemeCard(family: String, variants: List<UITheme>, modifier: Modifier) {
    val active = ThemeRegistry.current
    val isSelected = active in variants
    // Seeded once with the active theme's name if this family holds it, else the first variant;
    // remember has no key, so a later change of the active theme does not reset it.
    var pickedName by remember { mutableStateOf(if (isSelected) active.name else variants.first().name) }
    // A name that matches no variant falls back to the first one.
    val shown = variants.find { it.name == pickedName } ?: variants.first()
    val palette = shown.palette
    // Picking a variant of the active family applies it at once; on other cards it only changes the preview.
    val onVariant: (UITheme) -> Unit = remember(isSelected) {
        { variant ->
            pickedName = variant.name
            if (isSelected) {
                ThemeRegistry.activate(variant)
            } else {
                UiSounds.play(UiSoundEvent.CLICK)
            }
        }
    }
    ThemeCardShell(
        selected = isSelected,
        modifier = modifier,
        preview = {
            Image(
                painterResource("/assets/oneconfig/images/" + shown.previewImage + ".svg"),
                null,
                Modifier.size(ThemePreviewWidth, ThemePreviewHeight),
            )
        },
        controls = {
            if (palette != null && variants.size > 2) {
                // Many presets of one palette get a dropdown labelled by palette name.
                ThemeDropdown(variants, shown, remember { { it: UITheme -> it.palette?.label ?: it.name } }, onVariant)
            } else {
                // With a palette, three or more variants get the dropdown, while two variants land
                // here and get the variant toggle; a single variant gets no toggle.
                if (shown.liquidGlass) TintToggle()
                if (variants.size > 1) VariantToggle(variants, shown, onVariant)
            }
        },
        caption = {
            if (palette != null) {
                PaletteAccentRow(palette)
            } else {
                ThemeCaption(familyCaption(family))
            }
        },
        action = {
            val full = CustomThemes.specs.size >= 8
            CardActionButton(
                "copy-plus",
                if (full) fullMessage() else translated("oneconfig.themes.tooltip.make_copy", "Make a custom copy"),
                remember(shown) {
                    {
                        // Rebuilt when the shown variant changes, so the copy is made from the
                        // variant on screen; a false result from createCustomFrom plays the click
                        // sound.
                        if (!createCustomFrom(shown)) UiSounds.play(UiSoundEvent.CLICK)
                    }
                },
            )
        },
    )
}
