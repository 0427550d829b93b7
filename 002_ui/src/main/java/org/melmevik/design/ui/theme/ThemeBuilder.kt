package org.melmevik.design.ui.theme

import androidx.compose.ui.graphics.Color
import org.melmevik.design.ui.ExperimentalDesignUiApi

/**
 * Builder scope for a UI theme. Every property is optional and starts unset.
 */
@ExperimentalDesignUiApi
public class ThemeBuilder internal constructor() {
    /** Full-window background. */
    public var pageBackground: Color? = null

    /** Panel behind sidebars. */
    public var sidebarBackground: Color? = null

    /** Fill for chips. */
    public var chipBackground: Color? = null

    /** Card background. */
    public var modCardBackground: Color? = null

    /** Component background. */
    public var componentBackground: Color? = null

    /** Popup background. */
    public var popupBackground: Color? = null

    /** Border colour. */
    public var borderColor: Color? = null

    /** Primary text. */
    public var textColor: Color? = null

    /** Secondary text. */
    public var textColorSecondary: Color? = null

    /** Accent-coloured text. */
    public var accentTextColor: Color? = null

    /** Shadow colour. */
    public var shadowColor: Color? = null

    /** Slider/toggle thumb. */
    public var controlThumbColor: Color? = null

    /** Favourite accent. */
    public var favoriteColor: Color? = null

    /** Toggle/slider track. */
    public var controlTrackColor: Color? = null

    /** Whether elements cast a shadow. */
    public var shadowEnabled: Boolean? = null
}
