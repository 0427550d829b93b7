/*
 * Reads the theme's border color each time it is invoked rather than when constructed.
 */
package org.melmevik.oneconfig.internal.ui.components.settings

import androidx.compose.ui.graphics.Color
import org.melmevik.oneconfig.internal.ui.themes.UITheme

private class DraggableListOptionBorderColor(
    private val theme: UITheme,
) : () -> Color {

    override fun invoke(): Color = theme.borderColor
}
