/*
 * A function object that reads the theme's border colour again each time it is invoked.
 */
package org.melmevik.oneconfig.internal.ui.components

import androidx.compose.ui.graphics.Color
import org.melmevik.oneconfig.internal.ui.themes.UITheme

internal class OpenOriginalScreenButtonBorder(
    private val theme: UITheme,
) : () -> Color {
    override fun invoke(): Color = theme.borderColor
}
