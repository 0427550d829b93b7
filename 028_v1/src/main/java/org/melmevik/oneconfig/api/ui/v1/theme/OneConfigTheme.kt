package org.melmevik.oneconfig.api.ui.v1.theme

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi
import org.melmevik.oneconfig.api.ui.v1.internal.componentsBridge

/**
 * The public facade over the OneConfig UI theme system (api.ui.v1).
 */
@ExperimentalOneConfigUiApi
public object OneConfigTheme {
    /**
     * Each built-in theme is fetched from the bridge on first access and then reused, so builtIn()
     * returns the same instances every call.
     */
    @JvmStatic public val POLYFROSTED_DARK: OneConfigUITheme by lazy { componentsBridge().polyfrostedDark() }
    @JvmStatic public val POLYFROSTED_LIGHT: OneConfigUITheme by lazy { componentsBridge().polyfrostedLight() }
    @JvmStatic public val GLASS_DARK: OneConfigUITheme by lazy { componentsBridge().glassDark() }
    @JvmStatic public val GLASS_LIGHT: OneConfigUITheme by lazy { componentsBridge().glassLight() }

    /**
     * The deprecated aliases read through on every access, so they always return the same instance
     * as the new names.
     */
    @Deprecated("Renamed to Polyfrosted", ReplaceWith("OneConfigTheme.POLYFROSTED_DARK"))
    @JvmStatic
    public val POLY_GLASS_DARK: OneConfigUITheme get() = POLYFROSTED_DARK

    @Deprecated("Renamed to Polyfrosted", ReplaceWith("OneConfigTheme.POLYFROSTED_LIGHT"))
    @JvmStatic
    public val POLY_GLASS_LIGHT: OneConfigUITheme get() = POLYFROSTED_LIGHT

    @JvmStatic public val MINECRAFT_DARK: OneConfigUITheme by lazy { componentsBridge().minecraftDark() }
    @JvmStatic public val MINECRAFT_LIGHT: OneConfigUITheme by lazy { componentsBridge().minecraftLight() }

    /** The currently-active theme. */
    public val current: OneConfigUITheme
        /**
         * Readable only inside composition; use active from other code, which may be null.
         */
        @Composable
        get() = componentsBridge().currentTheme()

    /** The current accent color. */
    public val accent: Color
        @Composable
        get() = componentsBridge().accent()

    @JvmStatic
    public val active: OneConfigUITheme?
        get() = componentsBridge().activeTheme()

    /** All built-in themes. Built fresh, so don't call per-frame. */
    @JvmStatic
    public fun builtIn(): List<OneConfigUITheme> = listOf(
        POLYFROSTED_DARK, POLYFROSTED_LIGHT, GLASS_DARK, GLASS_LIGHT, MINECRAFT_DARK, MINECRAFT_LIGHT,
    )

    /** Make [theme] the active theme. */
    @JvmStatic
    public fun activate(theme: OneConfigUITheme) = componentsBridge().activateTheme(theme)

    /** Make sure the theme is loaded. */
    @JvmStatic
    public fun ensureLoaded() = componentsBridge().ensureThemeLoaded()

    /**
     * Backed by Compose state, so composables that read it recompose when it changes. It can only
     * be written through overrideLogo.
     */
    @JvmStatic
    public var logoOverride: String? by mutableStateOf(null)
        private set

    /** Override the logo with [path]; a null or blank path clears the override. */
    @JvmStatic
    public fun overrideLogo(path: String?) {
        // A blank path becomes null, so readers only ever see null or a non-blank path.
        logoOverride = path?.takeIf { it.isNotBlank() }
    }
}
