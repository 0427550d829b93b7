package org.melmevik.oneconfig.api.ui.v1.components

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.LinearGradientShader
import androidx.compose.ui.graphics.Shader
import androidx.compose.ui.graphics.ShaderBrush
import kotlin.math.cos
import kotlin.math.sin

/**
 * Brush for the glass stroke: a white linear gradient tilted 20° below the horizontal,
 * running from the top-left towards the bottom-right. It is stronger at both ends and
 * faint in the middle.
 */
internal object GlassEdgeBrush : ShaderBrush() {
    /**
     * Stateless, so one shared instance serves every size.
     */
    override fun createShader(size: Size): Shader {
        // Project the size onto the gradient direction so the gradient spans the whole box.
        val angle = Math.toRadians(20.0)
        val ux = cos(angle).toFloat()
        val uy = sin(angle).toFloat()
        // (ux, uy) is a unit vector, so end is the far corner's distance along it. For a 100×50
        // box: 0.940·100 + 0.342·50 ≈ 111.1, putting the end at about (104.4, 38.0).
        val end = ux * size.width + uy * size.height
        return LinearGradientShader(
            from = Offset.Zero,
            to = Offset(ux * end, uy * end),
            colors = listOf(
                Color.White.copy(alpha = 0.50f), // start: stronger
                Color.White.copy(alpha = 0.15f), // middle: faint
                Color.White.copy(alpha = 0.50f), // end: stronger
            ),
            colorStops = listOf(0f, 0.5f, 1f),
        )
    }
}
