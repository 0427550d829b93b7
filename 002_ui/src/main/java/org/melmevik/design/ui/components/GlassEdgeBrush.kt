package org.melmevik.design.ui.components

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.LinearGradientShader
import androidx.compose.ui.graphics.Shader
import androidx.compose.ui.graphics.ShaderBrush
import kotlin.math.cos
import kotlin.math.sin

/**
 * The shader is rebuilt from the current size, so the strong, weak, strong alpha band always spans
 * the whole box along the fixed angle.
 */
private object GlassEdgeBrush : ShaderBrush() {
    override fun createShader(size: Size): Shader {
        val rad = Math.toRadians(GLASS_EDGE_ANGLE_DEG.toDouble())
        val ux = cos(rad).toFloat()
        val uy = sin(rad).toFloat()
        // Projects the box extent onto the direction. At 45° a 100×100 box gives about 141, so the
        // gradient ends at (100, 100).
        val halfLen = size.width * ux + size.height * uy
        return LinearGradientShader(
            from = Offset.Zero,
            to = Offset(ux * halfLen, uy * halfLen),
            colors = listOf(
                Color.White.copy(alpha = GLASS_EDGE_STRONG_ALPHA),
                Color.White.copy(alpha = GLASS_EDGE_WEAK_ALPHA),
                Color.White.copy(alpha = GLASS_EDGE_STRONG_ALPHA),
            ),
            colorStops = listOf(0f, 0.5f, 1f),
        )
    }
}
