/*
 * Copies the active UI theme's colours, fonts, corner radii and icon folder into the overlay
 * notification theme each time it is called. Colours become PolyColor through their ARGB value,
 * and both surface colours are raised to a minimum alpha. Warning and info fills get black or
 * white foregrounds by contrast. Each typography role is resolved to a PolyFontSource and
 * registered with FontManager under a key, with a separate "#pixel" key when the theme uses pixel
 * text.
 */
package org.melmevik.oneconfig.internal.ui.themes

import androidx.compose.foundation.shape.CornerBasedShape
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontListFontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Density
import java.io.File
import kotlin.comparisons.compareBy
import kotlin.math.abs
import org.melmevik.compose.backend.PolyFontSource
import org.melmevik.compose.render.FontManager
import org.melmevik.compose.render.PolyColor
import org.melmevik.design.ui.internal.themes.ReduceTransparency
import org.melmevik.design.ui.internal.themes.UITheme
import org.melmevik.design.ui.internal.themes.accent
import org.melmevik.design.ui.internal.themes.accentTextOn
import org.melmevik.design.ui.theme.ThemeStyle
import org.melmevik.design.ui.theme.contrastAgainst
import org.melmevik.oneconfig.api.notifications.v1.NotificationTheme

/** Minimum alpha for notification surfaces. */
private const val TOAST_MIN_ALPHA = 0.92f

/**
 * This only ever raises alpha: 0.5 becomes 0.92, while 0.95 is kept as it is.
 */
private fun Color.withMinAlpha(min: Float): Color =
    if (alpha >= min) this else copy(alpha = min)

/**
 * Which loaded [TextStyle.fontFamily] font the overlay notifications should draw a role in.
 * The family's loaded fonts are filtered to just the [PolyFontSource]s, then the
 * upright ([FontStyle.Normal]) one closest to [weight] is picked. Returns null when
 * the family has no such font.
 */
fun notificationFont(family: FontFamily?, weight: Int): PolyFontSource? =
    (family as? FontListFontFamily)?.fonts.orEmpty().filterIsInstance<PolyFontSource>().minWithOrNull(
        compareBy<PolyFontSource>(
            { it.style != FontStyle.Normal },
            { abs(it.weight.weight - weight) },
        ),
    )

/**
 * Mirrors the active UI [source] theme into the overlay notification theme.
 */
fun syncNotificationTheme(source: UITheme) {
    // The accent is read once, so the accent colour and the text drawn on it come from the same
    // value.
    val accent = accent
    // When reduced transparency is on, the surfaces are made opaque before any colour is copied.
    val theme = if (ReduceTransparency.enabled) source.withOpaqueSurfaces() else source
    val pixel = theme.style == ThemeStyle.Pixel
    val pixelText = theme.pixelFont
    // At density 1, dp corner sizes convert one to one, so 8.dp becomes 8f pixels.
    val density = Density(1f)
    NotificationTheme.set(
        background = theme.popupBackground.withMinAlpha(TOAST_MIN_ALPHA).poly(),
        border = theme.borderColor.poly(),
        title = theme.textColor.poly(),
        body = theme.textColorSecondary.poly(),
        accent = accent.poly(),
        toast = theme.componentBackground.withMinAlpha(TOAST_MIN_ALPHA).poly(),
        accentText = theme.accentTextOn(accent).poly(),
        toastTitle = theme.textColor.poly(),
        headingFont = fontKey(pixelText, theme.typography.heading),
        smallFont = fontKey(pixelText, theme.typography.small),
        radiusLarge = theme.shapes.large.radiusPx(density, 340f, 72f),
        radiusMedium = theme.shapes.medium.radiusPx(density, 80f, 26f),
        radiusPill = theme.shapes.pill.radiusPx(density, 312f, 6f),
        success = theme.success.poly(),
        error = theme.error.poly(),
        warning = theme.warning.poly(),
        info = theme.info.poly(),
        onSuccess = theme.onSuccess.poly(),
        onError = theme.onError.poly(),
        onWarning = onFill(theme.warning).poly(),
        onInfo = onFill(theme.info).poly(),
    )
    // Pixel-style themes switch to the "minecraft" icon folder, and null leaves the default folder
    // in use.
    NotificationTheme.useIconFolder(if (pixel) "minecraft" else null)
    NotificationTheme.useDisabledAlpha(theme.disabledAlpha)
}

private fun Color.poly(): PolyColor = PolyColor(toArgb())

/** White or black, whichever contrasts more against [fill]. */
private fun onFill(fill: Color): Color {
    // Ties go to white.
    val white = contrastAgainst(Color.White, fill)
    val black = contrastAgainst(Color.Black, fill)
    return if (white >= black) Color.White else Color.Black
}

/**
 * Only the top-start corner is read, and any shape that is not corner-based gives 0f. Percent
 * corners resolve against the given box: CircleShape's 50% on 312×6 gives 3f.
 */
private fun Shape.radiusPx(density: Density, width: Float, height: Float): Float =
    (this as? CornerBasedShape)?.topStart?.toPx(Size(width, height), density) ?: 0f

/** Registers (if needed) and returns the overlay font key for [style], or null when it can't be loaded. */
private fun fontKey(pixelText: Boolean, style: TextStyle): String? {
    // A style without a font weight is treated as Normal, which is 400.
    val source = notificationFont(style.fontFamily, (style.fontWeight ?: FontWeight.Normal).weight) ?: return null
    // The pixel variant gets its own key, so it never replaces the plain registration of the same
    // font.
    val key = if (pixelText) "${source.key}#pixel" else source.key
    // A key that is already registered is returned at once, without loading it again.
    if (FontManager.fontData(key) != null) return key
    // Bytes already loaded under the plain key are reused, and a failed register yields false
    // instead of throwing.
    val ok = FontManager.fontData(source.key)?.let { sourceBytes ->
        runCatching { FontManager.register(key, sourceBytes, pixelText) }.isSuccess
    } ?: run {
        // Otherwise the key's prefix picks the source: "res:" loads a resource and "file:" reads a
        // file path. Any other prefix gives false.
        if (source.key.startsWith("res:")) FontManager.loadFromResource(source.key.removePrefix("res:"), key, pixelText = pixelText)
        else if (source.key.startsWith("file:")) {
            runCatching { FontManager.register(key, File(source.key.removePrefix("file:")).readBytes(), pixelText) }.isSuccess
        } else false
    }
    // The key is returned only when loading or registering succeeded; otherwise the result is
    // null.
    return key.takeIf { ok }
}
