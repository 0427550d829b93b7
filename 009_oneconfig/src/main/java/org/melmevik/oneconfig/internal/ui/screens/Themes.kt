/*
 * Renders the themes settings screen and holds the sizes, captions and option tables that go with
 * it. Themes looks up the config tree registered under THEMES_ID. If there is none, it shows the
 * header above a centred notice. Otherwise it passes the tree to ConfigScreen inside a key block,
 * so that screen is rebuilt whenever the registry revision or the tree changes.
 */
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
import org.melmevik.oneconfig.internal.ui.api.ConfigRegistry
import org.melmevik.oneconfig.internal.ui.components.Text
import org.melmevik.oneconfig.internal.ui.themes.LocalTheme
import org.melmevik.oneconfig.internal.ui.themes.UITheme

/**
 * One id serves both for the registry lookup and as the configId given to ConfigScreen, so both
 * refer to the same tree.
 */
const val THEMES_ID = "themes.json"

private val ThemeCardGap = 20.dp
private const val ThemeColumns = 3

private val VariantToggleHeight = 30.dp
private val CardActionSize = 22.dp
private val ToggleSegmentWidth = 28.dp

private val ThemePreviewWidth = 112.dp
private val ThemePreviewHeight = 72.dp
internal val AccentSwatchSize = 16.dp
internal val AccentSwatchGap = 3.dp

private val ThemeFooterHeight = 18.dp
private val ThemeFooterGap = 12.dp
private val SoundCardMinWidth = 240.dp

// Suffixes stripped from a theme name to get its family
private const val DARK_SUFFIX = " Dark"
private const val LIGHT_SUFFIX = " Light"

// Short description of each theme family
private val FamilyCaptions = mapOf(
    "polyfrosted" to "Frosted panels, the OneConfig look",
    "polyglass" to "See-through glass over your game",
    "minecraft" to "Blocky, like the vanilla menus",
)

private val TintIcons = listOf("layers", "paintbrush", "cloud")

// Tint keys and their display names
private val TintHints = listOf(
    "clear" to "Clear",
    "stained" to "Stained",
    "biome" to "Biome",
)

/**
 * The first option's description holds a %s format placeholder, while the other two are complete
 * text.
 */
private val SoundThemeOptions = listOf(
    SoundThemeOption(0, "match", "Match Theme", "Follows your theme, now %s"),
    SoundThemeOption(1, "oneconfig", "OneConfig", "Soft, modern interface sounds"),
    SoundThemeOption(2, "minecraft", "Minecraft", "Classic Minecraft interface sounds"),
)

/**
 * Read-only accessors that expose the private preview dimensions outside this file.
 */
internal val themePreviewWidth get() = ThemePreviewWidth
internal val themePreviewHeight get() = ThemePreviewHeight

/**
 * Strips " Dark" first, then " Light", so "Polyglass Dark" and "Polyglass Light" both give
 * "Polyglass"; a name with neither suffix is returned unchanged.
 */
private val UITheme.family: String
    get() = name.removeSuffix(DARK_SUFFIX).removeSuffix(LIGHT_SUFFIX)

@Composable
fun Themes() {
    // Read before the lookup so its value can serve as one of the keys below.
    val revision = ConfigRegistry.revision
    val tree = ConfigRegistry.findTree(THEMES_ID)
    if (tree == null) {
        Column(verticalArrangement = Arrangement.spacedBy(20.dp)) {
            ThemesHeader()
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Text("No preferences available.", color = LocalTheme.current.textColorSecondary)
            }
        }
        // Returning here means ConfigScreen is never composed without a tree.
        return
    }

    // Rebuild the screen whenever the registry revision or the tree changes
    key(revision, tree) {
        ConfigScreen(tree, configId = THEMES_ID, header = { ThemesHeader() })
    }
}
