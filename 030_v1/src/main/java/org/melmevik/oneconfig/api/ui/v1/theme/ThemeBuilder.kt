/*
 * Wraps a design-ui ThemeBuilder and exposes its nullable color and shadow settings under the same
 * names, holding no state of its own.
 */
package org.melmevik.oneconfig.api.ui.v1.theme

import androidx.compose.ui.graphics.Color
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi

@Deprecated(
    message = "Moved to design-ui as org.melmevik.design.ui.theme.ThemeBuilder. This will be removed in a later release.",
    replaceWith = ReplaceWith("ThemeBuilder", "org.melmevik.design.ui.theme.ThemeBuilder"),
)
@ExperimentalOneConfigUiApi
class ThemeBuilder(internal val kit: org.melmevik.design.ui.theme.ThemeBuilder) {
    /**
     * Each property delegates to a property reference on kit, so every read and write goes
     * straight through to the wrapped builder, and a change made on either side shows on the
     * other.
     */
    var pageBackground: Color? by kit::pageBackground
    var sidebarBackground: Color? by kit::sidebarBackground
    var chipBackground: Color? by kit::chipBackground
    var modCardBackground: Color? by kit::modCardBackground
    var componentBackground: Color? by kit::componentBackground
    var popupBackground: Color? by kit::popupBackground
    var borderColor: Color? by kit::borderColor
    var textColor: Color? by kit::textColor
    var textColorSecondary: Color? by kit::textColorSecondary
    var accentTextColor: Color? by kit::accentTextColor
    var shadowColor: Color? by kit::shadowColor
    var controlThumbColor: Color? by kit::controlThumbColor
    var favoriteColor: Color? by kit::favoriteColor
    var controlTrackColor: Color? by kit::controlTrackColor
    var shadowEnabled: Boolean? by kit::shadowEnabled
}
