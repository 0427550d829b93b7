package org.melmevik.oneconfig.internal.ui.themes

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import org.melmevik.design.ui.internal.themes.UITheme
import org.melmevik.design.ui.internal.themes.isCustom
import org.melmevik.design.ui.internal.themes.minecraftDark
import org.melmevik.design.ui.internal.themes.minecraftLight
import org.melmevik.design.ui.internal.themes.polyGlassDark
import org.melmevik.design.ui.internal.themes.polyGlassLight
import org.melmevik.design.ui.internal.themes.polyfrostedDark
import org.melmevik.design.ui.internal.themes.polyfrostedLight
import org.melmevik.oneconfig.internal.ThemeConfig

/**
 * The themes the player can pick: the built-in ones, the palette themes and the player's custom themes
 * ([CustomThemes]), and the active one. The active theme's name is saved in [ThemeConfig.activeTheme] and taken again
 * on the next start ([loadFromConfig]).
 */
object ThemeRegistry {
    /** The themes, built-in first, then the custom ones in the order they were made. */
    val registry = mutableStateListOf<UITheme>()

    /** The theme in use; null until one is loaded or activated. */
    var activeTheme: UITheme? by mutableStateOf(null)
        private set

    /** The active theme, or the default one (Polyfrosted Dark) while none is. */
    val current: UITheme get() = activeTheme ?: polyfrostedDark

    private var initialized = false

    /** Fills the registry once. */
    @Synchronized
    fun init() {
        if (initialized) return
        initialized = true
        registry.addAll(
            listOf(
                polyfrostedDark, polyfrostedLight, polyGlassDark, polyGlassLight, minecraftDark, minecraftLight,
                CatppuccinLatte, CatppuccinFrappe, CatppuccinMacchiato, CatppuccinMocha, NordDark, NordLight,
            ),
        )
        CustomThemes.specs.forEach { registry.add(it.toUITheme()) }
    }

    /** Makes [theme] the active theme and saves its name. */
    fun activate(theme: UITheme) {
        init()
        activeTheme = theme
        if (ThemeConfig.activeTheme != theme.name) {
            ThemeConfig.activeTheme = theme.name
            ThemeConfig.INSTANCE?.save()
        }
    }

    /** Activates the theme named in [ThemeConfig.activeTheme], or the default one when no theme has that name. */
    fun loadFromConfig() {
        init()
        activeTheme = registry.firstOrNull { it.name == ThemeConfig.activeTheme } ?: polyfrostedDark
    }

    /** Puts [theme] (a custom theme, new or changed) in the registry, in place of the custom theme with its id. */
    internal fun putCustom(theme: UITheme) {
        init()
        val at = registry.indexOfFirst { it.isCustom() && it.previewImage == theme.previewImage }
        if (at >= 0) registry[at] = theme else registry.add(theme)
        // a change to the active custom theme shows at once (a new name is saved as the active theme's)
        if (activeTheme?.let { it.isCustom() && it.previewImage == theme.previewImage } == true) activate(theme)
    }

    /** Takes the custom theme with the theme id [themeId] out of the registry. */
    internal fun removeCustom(themeId: String) {
        registry.removeAll { it.isCustom() && it.previewImage == themeId }
    }
}
