/*
 * Holds one shared composable lambda that draws the brand icon SVG at 20dp with an accent gradient
 * fill and tint, or draws nothing when the painter is null.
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

@Suppress("unused")
internal object ComposableSingletonsShell {
    val shellLogo: @Composable () -> Unit = {
        val painter = rememberSvgResourcePainter("/assets/oneconfig/brand/oneconfig-icon.svg")
        if (painter != null) {
            // A null contentDescription marks the icon as decorative; the painter and the tint
            // take the same asset path, so change both together.
            Image(
                painter = painter,
                contentDescription = null,
                modifier = Modifier.size(20.dp).accentGradientFill(),
                colorFilter = rememberAccentBrandTint("/assets/oneconfig/brand/oneconfig-icon.svg"),
            )
        }
    }
}
