/*
 * A deprecated facade that forwards its members to PolyTheme, so nothing here keeps state of its
 * own. Values handed out are converted to the old OneConfig types with toOld, and themes passed in
 * are converted to the kit type with toKit. Members marked JvmStatic can be read from Java as
 * static members. The Composable getters can only be read during composition.
 */
package org.melmevik.oneconfig.api.ui.v1.theme

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Dp
import kotlin.ReplaceWith
import org.melmevik.design.ui.theme.PolyTheme
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi
import org.melmevik.oneconfig.api.ui.v1.internal.compat.toKit
import org.melmevik.oneconfig.api.ui.v1.internal.compat.toOld

/**
 * @see PolyTheme
 */
@Suppress("UNUSED", "MemberVisibilityCanBePrivate")
@Deprecated(
    "Moved to design-ui as org.melmevik.design.ui.theme.PolyTheme. This will be removed in a later release.",
    ReplaceWith("PolyTheme", "org.melmevik.design.ui.theme.PolyTheme"),
)
@ExperimentalOneConfigUiApi
object OneConfigTheme {
    /**
     * Each theme constant is a getter rather than a stored field, so every read calls PolyTheme
     * again and runs toOld again instead of returning a cached value.
     */
    @JvmStatic
    val POLYFROSTED_DARK: OneConfigUITheme get() = PolyTheme.POLYFROSTED_DARK.toOld()
    @JvmStatic
    val POLYFROSTED_LIGHT: OneConfigUITheme get() = PolyTheme.POLYFROSTED_LIGHT.toOld()

    @JvmStatic
    val GLASS_DARK: OneConfigUITheme get() = PolyTheme.GLASS_DARK.toOld()
    @JvmStatic
    val GLASS_LIGHT: OneConfigUITheme get() = PolyTheme.GLASS_LIGHT.toOld()

    /**
     * The renamed aliases go through the POLYFROSTED getters, so they always give the same result
     * as the new names.
     */
    @JvmStatic
    @Deprecated("Renamed to Polyfrosted", ReplaceWith("PolyTheme.POLYFROSTED_DARK", "org.melmevik.design.ui.theme.PolyTheme"))
    val POLY_GLASS_DARK: OneConfigUITheme get() = POLYFROSTED_DARK

    @JvmStatic
    @Deprecated("Renamed to Polyfrosted", ReplaceWith("PolyTheme.POLYFROSTED_LIGHT", "org.melmevik.design.ui.theme.PolyTheme"))
    val POLY_GLASS_LIGHT: OneConfigUITheme get() = POLYFROSTED_LIGHT

    @JvmStatic
    val MINECRAFT_DARK: OneConfigUITheme get() = PolyTheme.MINECRAFT_DARK.toOld()
    @JvmStatic
    val MINECRAFT_LIGHT: OneConfigUITheme get() = PolyTheme.MINECRAFT_LIGHT.toOld()

    /**
     * These getters are Composable, so they must be read inside a composition, and each read
     * converts whatever PolyTheme returns at that point.
     */
    @get:Composable
    val current: OneConfigUITheme
        get() = PolyTheme.current.toOld()

    @get:Composable
    val typography: OneConfigTypography
        get() = PolyTheme.typography.toOld()

    @get:Composable
    val shapes: OneConfigShapes
        get() = PolyTheme.shapes.toOld()

    @get:Composable
    val spacing: OneConfigSpacing
        get() = PolyTheme.spacing.toOld()

    /**
     * The accent is forwarded as it is, with no conversion to an old type.
     */
    @get:Composable
    val accent: Color
        get() = PolyTheme.accent

    /**
     * Unlike current, active may be null, and the safe call passes null through without calling
     * toOld.
     */
    @JvmStatic
    val active: OneConfigUITheme?
        get() = PolyTheme.active?.toOld()

    @JvmStatic
    fun builtIn(): List<OneConfigUITheme> = PolyTheme.builtIn().map { it.toOld() }

    /**
     * The conversion runs the other way here: the old theme is turned into the kit type before
     * PolyTheme activates it.
     */
    @JvmStatic
    fun activate(theme: OneConfigUITheme) {
        PolyTheme.activate(theme.toKit())
    }

    @JvmStatic
    fun ensureLoaded() {
        PolyTheme.ensureLoaded()
    }

    @Composable
    fun shape(radius: Dp): Shape = PolyTheme.shape(radius)

    @Composable
    fun icon(name: String): String = PolyTheme.icon(name)

    @JvmStatic
    fun registerPixelIcon(icon: String, pixelIcon: String) {
        PolyTheme.registerPixelIcon(icon, pixelIcon)
    }

    @JvmStatic
    fun registerPixelIcons(icons: Map<String, String>) {
        PolyTheme.registerPixelIcons(icons)
    }

    /**
     * Adapts an old-style builder block: PolyTheme.custom gets the kit version of base and runs
     * its own block, which converts its receiver with toOld and hands that to the caller's block.
     * The finished kit theme is then converted back with toOld.
     */
    @JvmStatic
    fun custom(
        base: OneConfigUITheme,
        id: String,
        name: String,
        block: ThemeBuilder.() -> Unit,
    ): OneConfigUITheme {
        return PolyTheme.custom(
            base = base.toKit(),
            id = id,
            name = name,
        ) {
            block(this.toOld())
        }.toOld()
    }

    /**
     * The logo and brand icon overrides are read from and written to PolyTheme only, and a null
     * path is passed on unchanged.
     */
    @JvmStatic
    val logoOverride: String?
        get() = PolyTheme.logoOverride

    @JvmStatic
    fun overrideLogo(path: String?) {
        PolyTheme.overrideLogo(path)
    }

    @JvmStatic
    val brandIconOverride: String?
        get() = PolyTheme.brandIconOverride

    @JvmStatic
    fun overrideBrandIcon(path: String?) {
        PolyTheme.overrideBrandIcon(path)
    }
}
