/*
 * Declares the abstract, read-only set of shapes, colors, font, shadow flag and logo path that a
 * UI theme must supply. Subclasses provide every value, and this type holds no state or logic of
 * its own.
 */
package org.melmevik.oneconfig.api.ui.v1.theme

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.text.font.FontFamily
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi

/**
 * A read-only view of a theme.
 */
@ExperimentalOneConfigUiApi
public abstract class OneConfigUITheme {
    /** Human-readable name. */
    public abstract val name: String

    /** Shapes. */
    public abstract val sideBarNavigationEntryShape: Shape
    public abstract val modCardShape: Shape
    public abstract val checkBoxShape: Shape
    public abstract val buttonShape: Shape
    public abstract val popupShape: Shape
    public abstract val circleShape: Shape

    /** Colors. */
    public abstract val pageBackground: Color
    public abstract val sidebarBackground: Color
    public abstract val chipBackground: Color
    public abstract val modCardBackground: Color
    public abstract val componentBackground: Color
    public abstract val popupBackground: Color
    public abstract val borderColor: Color
    public abstract val textColor: Color
    /**
     * A separate value from textColor and accentTextColor; subclasses set all three on their own.
     */
    public abstract val textColorSecondary: Color
    public abstract val accentTextColor: Color
    public abstract val shadowColor: Color
    public abstract val controlThumbColor: Color
    public abstract val favoriteColor: Color

    /**
     * Kept apart from shadowColor, so whether shadows are on is not read from the color.
     */
    public abstract val shadowEnabled: Boolean

    public abstract val backgroundShape: Shape

    public abstract val fontFamily: FontFamily

    /**
     * The theme's own logo path; OneConfigTheme.logoOverride is held separately and is not read
     * here.
     */
    public abstract val logoPath: String
}
