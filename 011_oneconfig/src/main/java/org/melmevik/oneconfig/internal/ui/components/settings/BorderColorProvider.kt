/*
 * Wraps a theme as a no-argument function that reads its border color anew on every call.
 */
package org.melmevik.oneconfig.internal.ui.components.settings

import androidx.compose.ui.graphics.Color
import org.melmevik.design.ui.internal.themes.UITheme

private class BorderColorProvider(private val theme: UITheme) : () -> Color {
    override fun invoke(): Color {
        return theme.borderColor
    }
}
