package org.melmevik.oneconfig.api.ui.v1.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.painter.BitmapPainter
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.BaselineShift
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.sp
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi
import org.melmevik.oneconfig.api.ui.v1.internal.playerHeadBridge
import java.util.UUID

/**
 * A Minecraft player's avatar, drawn with the default rounded square shape.
 *
 * @param playerId UUID of the player.
 * @param size Edge length of the avatar.
 * @param modifier Compose modifier applied to the head.
 */
@ExperimentalOneConfigUiApi
@Composable
fun PlayerHead(
    playerId: UUID,
    size: Dp,
    modifier: Modifier,
) {
    // A null shape selects the default rounded square.
    PlayerHead(playerId, size, modifier, null)
}

/**
 * A Minecraft player's avatar: the face image supplied by the player head bridge, upscaled with
 * nearest-neighbour filtering so it stays pixel-crisp. When no face is available (or no bridge is
 * registered) it falls back to a coloured block with the player's initial.
 *
 * @param playerId UUID of the player.
 * @param size Edge length of the avatar.
 * @param modifier Compose modifier applied to the head.
 * @param shape Optional shape override; when null, a square with corners rounded by a quarter of [size].
 */
@ExperimentalOneConfigUiApi
@Composable
fun PlayerHead(
    playerId: UUID,
    size: Dp,
    modifier: Modifier,
    shape: Shape?,
) {
    // The default corner radius is a quarter of the edge: 32dp gives 8dp corners.
    val clip = shape ?: RoundedCornerShape(size / 4)
    // Keyed on playerId so a new id starts a fresh lookup. A missing bridge or a throwing lookup
    // becomes null and falls through to the placeholder.
    val observed = remember(playerId) { runCatching { playerHeadBridge()?.observe(playerId) }.getOrNull() }
    val head = observed?.value
    if (head != null) {
        Image(
            painter = BitmapPainter(head, filterQuality = FilterQuality.None),
            contentDescription = null,
            modifier = modifier.size(size).clip(clip),
        )
    } else {
        Box(
            modifier = modifier.size(size).clip(clip).background(placeholderColor(playerId), clip),
            contentAlignment = Alignment.Center,
        ) {
            // The initial is the first character of the UUID string, so always 0-9 or A-F. The
            // font size is 40% of the edge, read as sp: 32dp gives 12.8sp.
            Text(
                playerId.toString().take(1).uppercase(),
                Modifier,
                Color.White,
                (size.value * 0.4f).sp,
                null,
                BaselineShift.None,
                FontWeight.Bold,
                TextAlign.Center,
                1,
                TextOverflow.Clip,
            )
        }
    }
}

/** Deterministic hue derived from the id, so each player gets a stable, distinct colour. */
private fun placeholderColor(id: UUID): Color {
    // mod, unlike %, keeps the hue in 0..359 for negative hash codes: -10 gives 350, not -10.
    val hue = (id.hashCode().mod(360)).toFloat()
    return Color.hsv(hue, saturation = 0.45f, value = 0.55f)
}
