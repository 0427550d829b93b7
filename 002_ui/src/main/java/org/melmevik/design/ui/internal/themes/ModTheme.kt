/*
 * Derives a mod theme from a kit UITheme. Builder colors override the base field by field, and the
 * id gets a mod- prefix. The preview image is registered under the new id, then palette, control
 * track color and explicit light mode are carried over.
 */
package org.melmevik.design.ui.internal.themes

import org.melmevik.design.ui.theme.PolyThemeData
import org.melmevik.design.ui.theme.ThemeBuilder

/**
 * Builds a mod-specific [UITheme] by overlaying [builder] (explicit colors) onto [base].
 */
internal fun modTheme(
    base: PolyThemeData,
    id: String,
    name: String,
    builder: ThemeBuilder,
): UITheme {
    // Any other PolyThemeData fails with IllegalArgumentException before anything is copied or
    // registered.
    require(base is UITheme) { "Custom themes must be derived from a built-in kit theme" }
    val derivedId = "mod-$id"
    // Each null builder field keeps the base value, so an empty builder yields a renamed copy of
    // base.
    val seeded =
        base.copy(
            derivedId,
            name,
            pageBackground = builder.pageBackground ?: base.pageBackground,
            sidebarBackground = builder.sidebarBackground ?: base.sidebarBackground,
            chipBackground = builder.chipBackground ?: base.chipBackground,
            modCardBackground = builder.modCardBackground ?: base.modCardBackground,
            componentBackground = builder.componentBackground ?: base.componentBackground,
            popupBackground = builder.popupBackground ?: base.popupBackground,
            borderColor = builder.borderColor ?: base.borderColor,
            textColor = builder.textColor ?: base.textColor,
            textColorSecondary = builder.textColorSecondary ?: base.textColorSecondary,
            accentTextColor = builder.accentTextColor ?: base.accentTextColor,
            shadowColor = builder.shadowColor ?: base.shadowColor,
            controlThumbColor = builder.controlThumbColor ?: base.controlThumbColor,
            favoriteColor = builder.favoriteColor ?: base.favoriteColor,
            shadowEnabled = builder.shadowEnabled ?: base.shadowEnabled,
        )
    // The preview image belongs to the kit; carry it across to the derived id.
    UITheme.copyExtras(base.previewImage, derivedId)
    // A base without a palette instead clears whatever palette is held for the derived id.
    base.palette?.let { seeded.withPalette(it) } ?: clearPalette(derivedId)
    val finished = seeded.withControlTrackColor(
        builder.controlTrackColor ?: base.controlTrackColor,
    )
    // If base has no explicit light mode, or withExplicitLightMode returns null, the finished
    // theme is returned as is.
    return base.explicitLightMode?.let { mode ->
        finished.withExplicitLightMode(mode) ?: finished
    } ?: finished
}
