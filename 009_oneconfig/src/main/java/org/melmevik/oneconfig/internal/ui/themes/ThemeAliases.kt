/*
 * Republishes the design kit's theme layer under this package: each alias, property and function
 * forwards to the kit, and property getters read the kit again on every access instead of holding
 * a copy. Where two Kotlin names would compile to the same static JVM method, a JvmName gives one
 * of them its own name for Java callers.
 */
@file:JvmName("ThemeAliases")

package org.melmevik.oneconfig.internal.ui.themes

import androidx.compose.animation.core.AnimationSpec
import androidx.compose.animation.core.spring
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import org.melmevik.design.ui.host.DesignUi
import org.melmevik.design.ui.internal.themes.accentTextOn as kitAccentTextOn
import org.melmevik.design.ui.internal.themes.animateAccentColorAsState as kitAnimateAccentColorAsState
import org.melmevik.design.ui.internal.themes.animateTheme as kitAnimateTheme
import org.melmevik.design.ui.internal.themes.clearPalette as kitClearPalette
import org.melmevik.design.ui.internal.themes.concentric as kitConcentric
import org.melmevik.design.ui.internal.themes.contrastRatio as kitContrastRatio
import org.melmevik.design.ui.internal.themes.cornerRadiusOrNull as kitCornerRadiusOrNull
import org.melmevik.design.ui.internal.themes.glassOpacity as kitGlassOpacity
import org.melmevik.design.ui.internal.themes.isCustom as kitIsCustom
import org.melmevik.design.ui.internal.themes.palette as kitPalette
import org.melmevik.design.ui.internal.themes.readableOn as kitReadableOn
import org.melmevik.design.ui.internal.themes.surfaceOpacity as kitSurfaceOpacity
import org.melmevik.design.ui.internal.themes.themedShape as kitThemedShape
import org.melmevik.design.ui.internal.themes.updateAccent as kitUpdateAccent
import org.melmevik.design.ui.internal.themes.withOpacityPercent as kitWithOpacityPercent
import org.melmevik.design.ui.internal.themes.withPalette as kitWithPalette
import org.melmevik.design.ui.internal.themes.ThemeWith as KitThemeWith

/*
 * The theme layer under the package name the older UI generation imports it from. It is written
 * once, in the design kit (org.melmevik.design.ui.internal.themes); these names stand for it.
 */

typealias UITheme = org.melmevik.design.ui.internal.themes.UITheme
/**
 * Aliases add no type of their own, so a UITheme here and the kit's UITheme are interchangeable in
 * both directions.
 */
typealias UITypography = org.melmevik.design.ui.internal.themes.UITypography
typealias UIBranding = org.melmevik.design.ui.internal.themes.UIBranding
typealias PaletteInfo = org.melmevik.design.ui.internal.themes.PaletteInfo
typealias PaletteAccent = org.melmevik.design.ui.internal.themes.PaletteAccent
typealias PaletteAccentOption = org.melmevik.design.ui.internal.themes.PaletteAccentOption
/**
 * These two are internal, so only code in this module can use the short names.
 */
internal typealias GlassTint = org.melmevik.design.ui.internal.themes.GlassTint
internal typealias GlassTintColor = org.melmevik.design.ui.internal.themes.GlassTintColor
typealias Radii = org.melmevik.design.ui.internal.themes.Radii
typealias ReduceTransparency = org.melmevik.design.ui.internal.themes.ReduceTransparency

/**
 * LocalTheme and localTheme would both compile to a getter named getLocalTheme, so the lower-case
 * one is renamed on the JVM; both return the same kit local.
 */
val LocalTheme: ProvidableCompositionLocal<UITheme> get() = org.melmevik.design.ui.internal.themes.LocalTheme
@get:JvmName("localThemeLowerCase")
val localTheme: ProvidableCompositionLocal<UITheme> get() = org.melmevik.design.ui.internal.themes.LocalTheme
val LocalThemeTarget: ProvidableCompositionLocal<UITheme?> get() = org.melmevik.design.ui.internal.themes.LocalThemeTarget

/**
 * Forwards all three arguments unchanged, so theme may be null here as it may in the kit.
 */
@Composable
fun ThemeWith(theme: UITheme?, scaleToUi: Boolean, content: @Composable () -> Unit) = KitThemeWith(theme, scaleToUi, content)

@Composable
fun animateTheme(target: UITheme): UITheme = kitAnimateTheme(target)

/**
 * Read from the kit at each access, so a value captured once goes stale when the kit's accent
 * changes.
 */
val accent: Color get() = org.melmevik.design.ui.internal.themes.accent
val accentBrush: Brush get() = org.melmevik.design.ui.internal.themes.accentBrush

/** The end colour of the accent's gradient, or the accent itself when it has none. */
val accentEnd: Color get() = DesignUi.host.accent.end ?: accent
val playerAccent: Color get() = org.melmevik.design.ui.internal.themes.playerAccent
fun updateAccent() = kitUpdateAccent()

/**
 * Each built-in theme getter returns whatever the kit's property holds at the time of the call.
 */
val polyfrostedDark: UITheme get() = org.melmevik.design.ui.internal.themes.polyfrostedDark
val polyfrostedLight: UITheme get() = org.melmevik.design.ui.internal.themes.polyfrostedLight
val polyGlassDark: UITheme get() = org.melmevik.design.ui.internal.themes.polyGlassDark
val polyGlassLight: UITheme get() = org.melmevik.design.ui.internal.themes.polyGlassLight
val minecraftDark: UITheme get() = org.melmevik.design.ui.internal.themes.minecraftDark
val minecraftLight: UITheme get() = org.melmevik.design.ui.internal.themes.minecraftLight
val minecraftTypography: UITypography get() = org.melmevik.design.ui.internal.themes.minecraftTypography

/**
 * Extension property over the kit's extension; a null from the kit comes back unchanged.
 */
val UITheme.palette: PaletteInfo? get() = kitPalette
fun UITheme.withPalette(info: PaletteInfo): UITheme = kitWithPalette(info)
fun clearPalette(id: String) = kitClearPalette(id)

@Composable
fun Shape.cornerRadiusOrNull(): Dp? = kitCornerRadiusOrNull()
@Composable
fun concentric(shape: Shape, inset: Dp, minRadius: Dp = 0.dp): Shape = kitConcentric(shape, inset, minRadius)

@Composable
fun themedShape(radius: Dp): Shape = kitThemedShape(radius)

fun Color.withOpacityPercent(percent: Float): Color = kitWithOpacityPercent(percent)
fun glassOpacity(percent: Float, defaultPercent: Float): Float = kitGlassOpacity(percent, defaultPercent)
/**
 * This extension and the plain function below take the same parameters once the receiver becomes
 * the first JVM argument, both surfaceOpacity(UITheme, Color, float, float), so the second is
 * named surfaceOpacityOf.
 */
fun UITheme.surfaceOpacity(color: Color, percent: Float, defaultPercent: Float): Color =
    kitSurfaceOpacity(color, percent, defaultPercent)
@JvmName("surfaceOpacityOf")
fun surfaceOpacity(theme: UITheme, color: Color, percent: Float, defaultPercent: Float): Color =
    theme.kitSurfaceOpacity(color, percent, defaultPercent)

/**
 * The function and the property getter would both compile to isCustom(UITheme), since a Kotlin
 * getter for a name starting with "is" keeps that name, so the property becomes isCustomTheme and
 * the plain function isCustomOf.
 */
fun UITheme.isCustom(): Boolean = kitIsCustom()
@get:JvmName("isCustomTheme")
val UITheme.isCustom: Boolean get() = kitIsCustom()
@JvmName("isCustomOf")
fun isCustom(theme: UITheme): Boolean = theme.kitIsCustom()

fun UITheme.accentTextOn(accent: Color): Color = kitAccentTextOn(accent)
fun Color.contrastRatio(background: Color): Float = kitContrastRatio(background)
fun Color.readableOn(): Color = kitReadableOn()

/**
 * spring() is built anew on each call that omits animationSpec, because Kotlin evaluates default
 * arguments per call.
 */
@Composable
fun animateAccentColorAsState(key: Any?, targetValue: Color, animationSpec: AnimationSpec<Float> = spring()): State<Color> =
    kitAnimateAccentColorAsState(key, targetValue, animationSpec)
