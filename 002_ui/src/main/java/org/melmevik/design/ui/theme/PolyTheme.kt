package org.melmevik.design.ui.theme

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Dp
import java.util.concurrent.ConcurrentHashMap
import org.melmevik.design.ui.ExperimentalDesignUiApi
import org.melmevik.design.ui.components.ContextMenuRoot
import org.melmevik.design.ui.components.FeedbackHosts
import org.melmevik.design.ui.components.ProvideTextContextMenu
import org.melmevik.design.ui.host.DesignUi
import org.melmevik.design.ui.internal.themes.LocalTheme
import org.melmevik.design.ui.internal.themes.ThemeWith
import org.melmevik.design.ui.internal.themes.UITheme
import org.melmevik.design.ui.internal.themes.accent as providerAccent
import org.melmevik.design.ui.internal.themes.minecraftDark
import org.melmevik.design.ui.internal.themes.minecraftLight
import org.melmevik.design.ui.internal.themes.modTheme
import org.melmevik.design.ui.internal.themes.polyGlassDark
import org.melmevik.design.ui.internal.themes.polyGlassLight
import org.melmevik.design.ui.internal.themes.polyfrostedDark
import org.melmevik.design.ui.internal.themes.polyfrostedLight
import org.melmevik.design.ui.internal.themes.themedShape

@ExperimentalDesignUiApi
public object PolyTheme {

    /** Polyfrosted themes. */
    @JvmStatic
    public val POLYFROSTED_DARK: PolyThemeData by lazy { polyfrostedDark }
    @JvmStatic
    public val POLYFROSTED_LIGHT: PolyThemeData by lazy { polyfrostedLight }

    /** Glass themes. */
    @JvmStatic
    public val GLASS_DARK: PolyThemeData by lazy { polyGlassDark }
    @JvmStatic
    public val GLASS_LIGHT: PolyThemeData by lazy { polyGlassLight }

    /** Minecraft-styled themes. */
    @JvmStatic
    public val MINECRAFT_DARK: PolyThemeData by lazy { minecraftDark }
    @JvmStatic
    public val MINECRAFT_LIGHT: PolyThemeData by lazy { minecraftLight }

    /** The theme provided to the current composition. */
    public val current: PolyThemeData
        @Composable @ReadOnlyComposable get() = LocalTheme.current

    public val typography: PolyTypography
        @Composable get() = current.typography

    public val shapes: PolyShapes
        @Composable get() = current.shapes

    public val spacing: PolySpacing
        @Composable get() = current.spacing

    public val accent: Color
        @Composable get() = providerAccent

    /** The theme currently active on the host, if any. */
    @JvmStatic
    public val active: PolyThemeData? get() = DesignUi.host.activeTheme

    /** All built-in themes, in a fixed order. */
    @JvmStatic
    public fun builtIn(): List<PolyThemeData> =
        listOf(POLYFROSTED_DARK, POLYFROSTED_LIGHT, GLASS_DARK, GLASS_LIGHT, MINECRAFT_DARK, MINECRAFT_LIGHT)

    /**
     * Activates [theme] on the host. Accepts any theme from this object or one built with [custom].
     */
    @JvmStatic
    public fun activate(theme: PolyThemeData) {
        // Any other PolyThemeData implementation is rejected with IllegalArgumentException before
        // the host is touched.
        require(theme is UITheme) { "Only themes from PolyTheme can be activated" }
        DesignUi.host.activateTheme(theme)
    }

    /** Makes sure the host has loaded its theme. */
    @JvmStatic
    public fun ensureLoaded() {
        DesignUi.host.ensureThemeLoaded()
    }

    /** The themed corner shape for the given [radius]. */
    @Composable
    public fun shape(radius: Dp): Shape = themedShape(radius)

    /**
     * Resolves [name] through the current theme's icon overrides, falling back to a registered
     * pixel icon when the theme's style is [ThemeStyle.Pixel] and no override applies.
     */
    @Composable
    public fun icon(name: String): String {
        val overridden = LocalTheme.current.iconOverrides[name] ?: name
        // An override that maps a name to itself counts as no override. The pixel fallback applies
        // only in that case and only when the theme style is Pixel; a real override always wins
        // over a registered pixel icon.
        if (overridden != name || current.style != ThemeStyle.Pixel) return overridden
        return pixelIcons[name] ?: name
    }

    /**
     * Concurrent map, because registration may run on any thread while composition reads it. Null
     * keys or values throw, and registering the same icon again replaces the earlier mapping.
     */
    private val pixelIcons = ConcurrentHashMap<String, String>()

    /** Registers a pixel-art replacement for [icon], used by [icon] when the current theme's style is pixel. */
    @JvmStatic
    public fun registerPixelIcon(icon: String, pixelIcon: String) {
        pixelIcons[icon] = pixelIcon
    }

    @JvmStatic
    public fun registerPixelIcons(icons: Map<String, String>) {
        // Existing entries with the same keys are overwritten. The copy is not atomic as a whole,
        // so a concurrent reader may see only part of the map.
        pixelIcons.putAll(icons)
    }

    /**
     * Plain lookup that ignores the current theme style, unlike icon.
     */
    internal fun registeredPixelIcon(name: String): String? = pixelIcons[name]

    /**
     * Builds a custom theme on top of [base], configured by [block]. [id] must not be blank.
     */
    @JvmStatic
    public fun custom(base: PolyThemeData, id: String, name: String, block: ThemeBuilder.() -> Unit): PolyThemeData {
        // A blank id throws before the builder block runs, so block has no side effects on
        // failure.
        require(id.isNotBlank()) { "A custom theme needs a non-blank id" }
        val builder = ThemeBuilder().apply(block)
        return modTheme(base, id, name, builder)
    }

    /**
     * The logo path that replaces the built-in logo, or `null` when none is set.
     * Set through [overrideLogo]; a `null` or blank path clears it.
     */
    @JvmStatic
    public var logoOverride: String? by mutableStateOf(null)
        private set

    @JvmStatic
    public fun overrideLogo(path: String?) {
        // A blank path such as "" or "  " becomes null and clears the override. The state-backed
        // property makes composables that read it recompose.
        logoOverride = path?.ifBlank { null }
    }

    /**
     * The brand icon path that replaces the built-in icon, or `null` when none is set.
     * Set through [overrideBrandIcon]; a `null` or blank path clears it.
     */
    @JvmStatic
    public var brandIconOverride: String? by mutableStateOf(null)
        private set

    @JvmStatic
    public fun overrideBrandIcon(path: String?) {
        // Same rule as overrideLogo: a null or blank path clears the override.
        brandIconOverride = path?.ifBlank { null }
    }
}

/**
 * True once an outer ProvidePolyTheme has installed the context menu and feedback hosts.
 */
private val LocalThemeProvided: ProvidableCompositionLocal<Boolean> = staticCompositionLocalOf { false }

@ExperimentalDesignUiApi
@Composable
public fun ProvidePolyTheme(theme: PolyThemeData? = null, scaleToUi: Boolean = false, content: @Composable () -> Unit) {
    val nested = LocalThemeProvided.current
    // A nested call without its own theme or scaling only renders its content.
    if (nested && theme == null && !scaleToUi) {
        content()
        return
    }
    DesignUi.host.ensureThemeLoaded()
    // A theme that is not a UITheme is passed on as null.
    ThemeWith(theme as? UITheme, scaleToUi) {
        // Nested calls apply their own theme or scaling but reuse the outer hosts, so only one set
        // of menu and feedback hosts exists.
        if (nested) content()
        else CompositionLocalProvider(
            LocalThemeProvided provides true,
        ) {
            ProvideTextContextMenu {
                ContextMenuRoot {
                    FeedbackHosts(content)
                }
            }
        }
    }
}
