/*
 * Holds one reusable composable lambda that draws the brand icon from a bundled SVG resource at 20
 * dp, filled with the accent gradient and tinted by a filter built from the same resource path.
 */
package org.melmevik.oneconfig.internal.ui.shell

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import org.melmevik.oneconfig.internal.ui.components.accentGradientFill
import org.melmevik.oneconfig.internal.ui.components.rememberAccentBrandTint
import org.melmevik.oneconfig.internal.ui.components.rememberSvgResourcePainter

internal object ComposableSingletonsShellKt {
    /** The brand icon, drawn with the accent gradient and tint; nothing if it fails to load. */
    val brandIcon: @Composable () -> Unit = @Composable {
        // Keep this path in step with the one passed to rememberAccentBrandTint below, since both
        // name the same asset.
        val icon = rememberSvgResourcePainter("/assets/oneconfig/brand/oneconfig-icon.svg")
        if (icon != null) {
            // A null contentDescription leaves the icon out of accessibility semantics, treating
            // it as decorative.
            Image(
                painter = icon,
                contentDescription = null,
                modifier = Modifier.size(20.dp).accentGradientFill(),
                colorFilter = rememberAccentBrandTint("/assets/oneconfig/brand/oneconfig-icon.svg"),
            )
        }
    }
}
