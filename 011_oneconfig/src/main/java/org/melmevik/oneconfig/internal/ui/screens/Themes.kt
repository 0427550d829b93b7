package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import org.melmevik.design.ui.components.EmptyState
import org.melmevik.design.ui.internal.themes.UITheme
import org.melmevik.oneconfig.internal.ui.api.ConfigRegistry
import org.melmevik.oneconfig.internal.ui.components.translated

/**
 * Serves both as the tree lookup id and as the moduleId passed to ConfigScreen.
 */
internal const val THEMES_ID = "themes.json"

private val ThemeCardGap = 20.dp
val ThemePreviewWidth = 112.dp
val ThemePreviewHeight = 72.dp
private const val ThemeColumns = 3

/** Actions toolbar button size. */
private val CardActionSize = 22.dp

/** Maximum width of the theme select. */
private val ThemeSelectMaxWidth = 150.dp

/** Swatch square size and gap in the preview widget's accent row. */
private val AccentSwatchSize = 16.dp
private val AccentSwatchGap = 3.dp

/** Footer row height. */
private val ThemeFooterHeight = 18.dp

/** Gap between the footer and the title. */
private val ThemeFooterGap = 12.dp

private val SoundCardMinWidth = 240.dp

/** Suffixes OneConfig gives the light and dark variants of a theme. */
private const val DARK_SUFFIX = " Dark"
/**
 * A name with neither suffix is its own family, so "Polyfrosted Dark" and "Polyfrosted" share one.
 */
private const val LIGHT_SUFFIX = " Light"

/** One-line captions for the built-in families. */
private val FamilyCaptions = mapOf(
    "polyfrosted" to "Frosted panels, the OneConfig look",
    "polyglass" to "See-through glass over your game",
    "minecraft" to "Blocky, like the vanilla menus",
)

/**
 * The family is the name with the variant suffix cut off.
 */
private val UITheme.family: String
    get() = name.removeSuffix(DARK_SUFFIX).removeSuffix(LIGHT_SUFFIX)

private val TintIcons = listOf("layers", "paintbrush", "cloud")

/** Stable option ids and their chip titles. */
private val TintHints = listOf(
    "clear" to "Clear",
    "stained" to "Stained",
    "biome" to "Biome",
)

/**
 * Each option's number equals its position in this list.
 */
private val SoundThemeOptions = listOf(
    SoundThemeOption(0, "match", "Match Theme", "Follows your theme, now %s"),
    SoundThemeOption(1, "oneconfig", "OneConfig", "Soft, modern interface sounds"),
    SoundThemeOption(2, "minecraft", "Minecraft", "Classic Minecraft interface sounds"),
)

@Composable
internal fun Themes() {
    // The revision goes into the key below, so any registry change rebuilds the screen even when
    // the same tree is found again.
    val revision = ConfigRegistry.revision
    val tree = ConfigRegistry.findTree(THEMES_ID)
    // With no tree registered under THEMES_ID, the header still shows above an empty state, and
    // ConfigScreen is never built.
    if (tree == null) {
        Column(verticalArrangement = Arrangement.spacedBy(20.dp)) {
            ThemesHeader()
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                EmptyState(
                    title = translated("oneconfig.themes.empty", "No theme settings available"),
                    icon = "paintbrush",
                )
            }
        }
        // Stops here so the ConfigScreen below only ever gets a non-null tree.
        return
    }
    // Recreate the screen whenever the registry revision or the tree changes.
    key(revision, tree) {
        ConfigScreen(tree = tree, moduleId = THEMES_ID, header = { ThemesHeader() })
    }
}
