/*
 * Enumerates the visual styles a theme can report; OneConfigUITheme defaults to Flat, and only
 * Pixel changes its derived shapes.
 */
package org.melmevik.oneconfig.api.ui.v1.theme

import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi

@Deprecated(
    message = "Moved to design-ui as org.melmevik.design.ui.theme.ThemeStyle. This will be removed in a later release.",
    replaceWith = ReplaceWith("ThemeStyle", "org.melmevik.design.ui.theme.ThemeStyle"),
)
@ExperimentalOneConfigUiApi
enum class ThemeStyle { Flat, Glass, Pixel }
