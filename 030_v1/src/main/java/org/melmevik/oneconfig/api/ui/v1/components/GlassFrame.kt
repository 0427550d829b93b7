package org.melmevik.oneconfig.api.ui.v1.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.drawOutline
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import org.melmevik.oneconfig.api.ui.v1.internal.glassBridge
import org.melmevik.oneconfig.api.ui.v1.theme.OneConfigTheme

/** True when the glass bridge is available. */
val glassAvailable: Boolean get() = glassBridge() != null

/**
 * Frame for one element.
 *
 * With the glass bridge present, the element gets the bridge's hover grow, liquid glass and
 * animated frame; without it, it falls back to a flat fill + 1dp outline + accent wash.
 *
 * @param hover when false, the bridge's hover grow is skipped.
 * @param glass when false, the bridge's liquid glass is skipped.
 */
@Composable
fun Modifier.glassFrame(
  shape: Shape,
  fill: () -> Color,
  border: () -> Color,
  accentAlpha: () -> Float = { 0f },
  hover: Boolean = true,
  glass: Boolean = true,
  pull: Dp = 1.dp,
): Modifier {
  val bridge = glassBridge()
  if (bridge != null) {
    // When hover is false the receiver passes through unchanged.
    val hovered = if (hover) bridge.glassHover(this, shape, pull) else this
    // Only when the hover grow changed the modifier, put it on its own graphics layer.
    val pulled = if (hovered === this) this else hovered.graphicsLayer { }
    val glassed = if (glass) bridge.liquidGlass(pulled, shape) else pulled
    return bridge.animatedFrame(glassed, shape, fill, accentAlpha, border)
  }
  val accent = OneConfigTheme.current.accentBrush
  // The outline and stroke are cached per size and layout direction; the colour lambdas run at
  // draw time, so changing them redraws without rebuilding the cache.
  return drawWithCache {
    val outline = shape.createOutline(size, layoutDirection, this)
    val hairline = Stroke(width = 1.dp.toPx())
    onDrawWithContent {
      val f = fill()
      if (f.alpha > 0f) drawOutline(outline, f)
      val wash = accentAlpha()
      if (wash > 0f) drawOutline(outline, accent, alpha = wash)
      // Fill and wash sit under the content; the hairline is drawn after it so children never
      // cover the border.
      drawContent()
      val b = border()
      if (b.alpha > 0f) drawOutline(outline, b, style = hairline)
    }
  }
}
