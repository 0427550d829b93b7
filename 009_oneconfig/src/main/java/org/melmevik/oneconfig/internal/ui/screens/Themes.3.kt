/*
 * Draws one card per theme family, showing either the active variant or the one the user last
 * picked. ThemeCard reads the current theme from LocalTheme, keeps the picked variant name saved
 * per family, and passes the shown variant and its palette into the slots of ThemeCardShell.
 * Clicking the card activates the shown variant. familyCaption turns a family name into a
 * translation key with a fallback.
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
import org.melmevik.oneconfig.internal.ui.components.Text
import org.melmevik.oneconfig.internal.ui.components.translated
import org.melmevik.oneconfig.internal.ui.themes.LocalTheme
import org.melmevik.oneconfig.internal.ui.themes.ThemeRegistry
import org.melmevik.oneconfig.internal.ui.themes.UITheme
import org.melmevik.oneconfig.internal.ui.themes.isCustom
import org.melmevik.oneconfig.internal.ui.themes.isLight
import org.melmevik.oneconfig.internal.ui.themes.palette

/**
 * Keys are family names as normalised by familyCaption.
 */
private val FamilyCaptions = mapOf<String, String>()

@Composable
private fun ThemeCard(family: String, variants: List<UITheme>, modifier: Modifier) {
    val theme = LocalTheme.current
    // A custom theme never matches a family variant, so no card counts as selected then.
    val active = if (!theme.isCustom) {
        variants.firstOrNull { it.name == theme.name }
    } else null
    // Keyed by family, so each family keeps its own pick. The first pick is the active variant,
    // else the first variant of the current lightness, else the first variant. An empty variants
    // list throws.
    var pickedName by rememberSaveable(family) {
        mutableStateOf(
            (active ?: variants.firstOrNull { it.isLight == theme.isLight }
                ?: variants.first()).name
        )
    }
    // Keeps the pick in step when the theme is activated from elsewhere.
    LaunchedEffect(active) { active?.let { pickedName = it.name } }
    val shown = active ?: variants.firstOrNull { it.name == pickedName } ?: variants.first()
    val isSelected = active != null
    // On an unselected card, picking a variant only changes the preview.
    val onVariant: (UITheme) -> Unit = {
        pickedName = it.name
        if (isSelected) ThemeRegistry.activate(it)
    }

    val palette = shown.palette
    ThemeCardShell(
        family = family,
        isSelected = isSelected,
        modifier = modifier,
        onClick = { ThemeRegistry.activate(shown) },
        preview = { themeCardPreview(shown) },
        variants = { themeCardVariants(palette, variants, shown, onVariant) },
        title = { themeCardFamily(palette, family) },
        footer = { themeCardFooter(shown) },
    )
}

@Composable
private fun CardActionButton(icon: String, hint: String, onClick: () -> Unit) {
    ThemeHint(hint) {
        cardActionButtonContent(onClick, icon)
    }
}

private fun familyCaption(family: String): String {
    // For example, "Deep Sea" becomes "deep_sea".
    val key = family.lowercase().replace(' ', '_')
    // Families without a fallback get an empty caption and skip translation.
    val fallback = FamilyCaptions[key] ?: return ""
    return translated("oneconfig.themes.caption.$key", fallback)
}

@Composable
fun ThemeCaption(text: String) {
    Text(
        text,
        color = LocalTheme.current.textColorSecondary,
        fontSize = 12.sp,
        maxLines = 1,
        overflow = TextOverflow.Ellipsis,
    )
}
