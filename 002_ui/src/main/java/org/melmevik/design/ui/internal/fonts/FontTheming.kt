package org.melmevik.design.ui.internal.fonts

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import org.melmevik.design.ui.internal.themes.UITheme
import org.melmevik.design.ui.internal.themes.UITypography
import org.melmevik.design.ui.theme.FontSlot
import org.melmevik.design.ui.theme.LoadedFonts
import org.melmevik.design.ui.theme.PolyThemeData
import org.melmevik.design.ui.theme.PolyTypography
import org.melmevik.design.ui.theme.ThemeStyle

/** Puts a theme's loaded font slots into its typography. */
internal object FontTheming {

    /** The family body text is set in: the Pixel slot for a pixel theme, the Sans slot otherwise. */
    fun textFamily(fonts: LoadedFonts, style: ThemeStyle): FontFamily? =
        fonts.family(if (style == ThemeStyle.Pixel) FontSlot.Pixel else FontSlot.Sans)

    /**
     * [theme] with the text slot in its text styles, the Display slot in its headings, titles and
     * labels and the Mono slot in its monospaced style. A slot that did not load keeps the theme's
     * own face; a theme that is not a kit theme is returned as it is.
     */
    fun apply(theme: PolyThemeData, fonts: LoadedFonts): PolyThemeData {
        if (theme !is UITheme || fonts.slots.isEmpty()) return theme
        val text = textFamily(fonts, theme.style)
        val family = text ?: theme.typography.family
        val display = fonts.family(FontSlot.Display)
        val mono = fonts.family(FontSlot.Mono)
        val base: PolyTypography = if (text != null) PolyTypography(text) else theme.typography
        fun TextStyle.display() = if (display != null) copy(fontFamily = display) else this
        val styles = PolyTypography(
            title = base.title.display(),
            heading = base.heading.display(),
            body = base.body,
            label = base.label.display(),
            small = base.small,
            caption = base.caption,
            eyebrow = base.eyebrow,
            mono = if (mono != null) base.mono.copy(fontFamily = mono) else base.mono,
            titleSmall = base.titleSmall.display(),
            titleLarge = base.titleLarge.display(),
            display = base.display.display(),
            bodyMedium = base.bodyMedium,
            smallMedium = base.smallMedium,
            headingMedium = base.headingMedium.display(),
            captionMedium = base.captionMedium,
            titleMedium = base.titleMedium.display(),
            labelRegular = base.labelRegular.display(),
        )
        val pixelText = if (text != null) theme.style == ThemeStyle.Pixel else theme.typography.pixelText
        return theme.copy(typography = UITypography(family, styles, pixelText))
    }
}
