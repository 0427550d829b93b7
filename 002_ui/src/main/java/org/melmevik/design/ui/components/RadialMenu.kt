package org.melmevik.design.ui.components

import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp
import org.melmevik.design.ui.ExperimentalDesignUiApi
import kotlin.math.PI

internal const val MAX_NUMBER_KEYS = 10

private const val HUB_SHARE = 0.44f
private const val HIDDEN_SCALE = 0.9f
private const val HOVER_SCALE = 0.06f

private const val SURFACE_ALPHA = 0.78f
private const val HUB_ALPHA = 0.88f
private const val EMPTY_SURFACE_ALPHA = 0.75f
private const val SHADOW_ALPHA = 0.22f
private const val HALO_ALPHA = 0.05f
private const val HALO_RINGS = 6
private const val ARC_STEP_DEG = 3.0

private const val HOVER_MILLIS = 110

private const val MAX_GLASS_RADIUS_PX = 255f

private const val HINT_ALPHA = 0.85f
private const val HINT_SCALE = 0.85f
private const val NUMBER_ALPHA = 0.7f
private const val DISABLED_LIFT = 0.15f
private const val GLYPH_EM = 10
private const val PIXEL_ICON_CELLS = 12
private const val PIXEL_ICON_ROUND_UP = 0.6f

private const val CURSOR_SHADOW_ALPHA = 0.35f
private const val CURSOR_OUTLINE_ALPHA = 0.85f
private const val CURSOR_ARM_UNITS = 3

/**
 * PI / 2 radians is 90 degrees, and EIGHTH is 45. ARC_STEP_DEG is in degrees, so it needs
 * converting before being mixed with these.
 */
private const val QUARTER = PI / 2.0
private const val EIGHTH = PI / 4.0

private const val DEAD_ZONE_SHARE = 0.45f

internal const val KNOB_OMEGA = 95f
private const val MAX_SPRING_STEP = 0.1f
internal const val SETTLE_EPSILON = 0.0001f

private const val BAND_ALPHA = 0.55f
private const val BAND_THIN = 0.35f
private const val BAND_PIXEL_ROOT = 4f
private const val BAND_PIXEL_TIP = 2f

internal const val SCROLL_NOTCH = 1f

private val WEDGE_GAP = 3.dp
private val HUB_GAP = 8.dp
private val HOVER_POP = 3.dp
private val ICON_SIZE = 22.dp
private val SLOT_MIN_WIDTH = 40.dp
private val SLOT_INSET = 10.dp
private val HALO_STEP = 1.5.dp
private val SHADOW_DROP = 2.dp
private val CURSOR_DOT = 4.dp
private val CURSOR_RING = 1.5.dp
private val CURSOR_SHADOW = 7.dp
private val BAND_ROOT = 7.dp
private val BAND_TIP = 2.5.dp

/**
 * The first control point sits at x = 0, so the curve leaves its start almost vertically. The
 * second sits at y = 1, so it flattens into the end. Motion starts fast and decelerates to rest
 * without overshooting.
 */
private val PopEasing = CubicBezierEasing(0.0f, 0.55f, 0.45f, 1.0f)

private val DOT_SIZE = 6.dp
private val ACTIVE_DOT_WIDTH = 18.dp
private const val DOT_MILLIS = 140

/**
 * Remembers a [RadialMenuState] that survives recomposition.
 */
@ExperimentalDesignUiApi
@Composable
fun rememberRadialMenuState(): RadialMenuState {
    // remember keeps this instance only while the call stays in the composition. Leaving it yields
    // a fresh state.
    return remember { RadialMenuState() }
}
