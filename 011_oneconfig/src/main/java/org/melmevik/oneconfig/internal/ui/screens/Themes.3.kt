/*
 * Draws the card for one theme family and decides which variant it shows: the active theme if it
 * belongs to the family, otherwise a variant remembered per family. The card passes that variant
 * to ThemeCardShell through slot lambdas for the preview, variant list, label and actions. Picking
 * a variant switches the app theme only when the family is already active; otherwise it just
 * changes what the card shows.
 */
package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp
import java.util.Locale
import org.melmevik.design.ui.internal.themes.UITheme
import org.melmevik.design.ui.internal.themes.isCustom
import org.melmevik.design.ui.internal.themes.localTheme
import org.melmevik.design.ui.internal.themes.palette
import org.melmevik.oneconfig.internal.ui.components.Text
import org.melmevik.oneconfig.internal.ui.components.translated
import org.melmevik.oneconfig.internal.ui.themes.ThemeRegistry

/** Fallback captions for theme families, keyed by the lowercased family name with spaces as underscores. */
private val FamilyCaptions: Map<String, String> = emptyMap()

/** A card for one theme family, showing one of its variants. */
@Composable
private fun ThemeCard(family: String, variants: List<UITheme>, modifier: Modifier) {
    val current = localTheme.current
    // Variants match the current theme by name, and a custom theme never matches, so active stays
    // null then.
    val active = if (!isCustom(current)) variants.firstOrNull { it.name == current.name } else null

    // Name of the variant the card is showing.
    var pickedName by rememberSaveable(family) {
        // The variants list must not be empty, since first() throws on it; with no active match,
        // the first variant whose lightness equals the current theme's wins.
        mutableStateOf(
            (active ?: variants.firstOrNull { it.isLight == current.isLight } ?: variants.first()).name,
        )
    }
    // When one of this family's variants becomes the active theme, show that variant.
    LaunchedEffect(active) {
        // When active turns null, pickedName is left as it was, so the card keeps showing the last
        // active variant.
        if (active != null) pickedName = active.name
    }
    // If pickedName is no longer among the variants, the card falls back to the first one.
    val shown = active ?: variants.firstOrNull { it.name == pickedName } ?: variants.first()
    val isSelected = active != null
    val onVariant: (UITheme) -> Unit = { variant ->
        if (isSelected) {
            ThemeRegistry.activate(variant)
        } else {
            pickedName = variant.name
        }
    }
    // The variant list and the family label use the shown variant's palette.
    val palette = shown.palette
    ThemeCardShell(
        family = family,
        isSelected = isSelected,
        modifier = modifier,
        onActivate = { ThemeRegistry.activate(shown) },
        preview = { themeCardPreview(shown) },
        variantList = { themeCardVariants(palette, variants, shown, onVariant) },
        familyLabel = { themeCardFamilyLabel(palette, family) },
        actions = { actionModifier -> themeCardActions(shown, actionModifier) },
        variantsFor = { themeCardVariantsFor(isSelected, shown) },
    )
}
