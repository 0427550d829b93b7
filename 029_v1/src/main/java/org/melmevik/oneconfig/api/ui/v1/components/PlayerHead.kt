/*
 * Draws a player's head from a bitmap that playerHeadBridge supplies, or a colored tile with an
 * initial when no bitmap is available. The main PlayerHead reads the bridge revision, fetches the
 * head for that player and revision, and turns it into a Compose image through a shared weak
 * cache. The local-player overload, PlayerHeadStack and the hidden overloads all end in that main
 * overload. The stack lays its heads out overlapping with its own measure policy and adds a "+N"
 * tile for ids past max. Every bridge call is wrapped in runCatching, so an absent or throwing
 * bridge gives null, or revision 0, instead of an exception.
 */
package org.melmevik.oneconfig.api.ui.v1.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.painter.BitmapPainter
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.constrainHeight
import androidx.compose.ui.unit.constrainWidth
import androidx.compose.ui.unit.dp
import java.lang.ref.WeakReference
import java.util.UUID
import java.util.WeakHashMap
import kotlinx.coroutines.delay
import org.melmevik.compose.backend.asComposeImageBitmap
import org.melmevik.compose.render.PolyBitmap
import org.melmevik.design.ui.components.Text
import org.melmevik.design.ui.theme.PolyTheme
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi
import org.melmevik.oneconfig.api.ui.v1.internal.playerHeadBridge

private const val MOVED = "Moved to McPlayerFaces in PolyCompose"
private const val FACES = "org.melmevik.compose.minecraft.mc.McPlayerFaces"
private const val IMAGE = "org.melmevik.compose.backend.asComposeImageBitmap"

// How often a shown head asks the bridge for its skin again.
private const val LOADED_SKIN_REFRESH_MILLIS = 1_000L

// Converted Compose images, weakly keyed by their source bitmap.
private val images = WeakHashMap<PolyBitmap, WeakReference<ImageBitmap>>()

/**
 * Draws the bitmap and returns early when one is found; otherwise it draws the placeholder tile.
 * Semantics sit on the shared modifier, so the Image passes a null contentDescription and the
 * description is not announced twice.
 */
@ExperimentalOneConfigUiApi
@Composable
public fun PlayerHead(
    playerId: UUID?,
    size: Dp,
    modifier: Modifier = Modifier,
    name: String? = null,
    shape: Shape = PolyTheme.shapes.small,
    contentDescription: String? = name,
    preferLoadedSkin: Boolean = false,
) {
    // The size is set before the clip, so the clip uses the sized bounds. The semantics node is
    // added only when contentDescription is non-null, and it defaults to name.
    val shaped = modifier
        .size(size)
        .clip(shape)
        .then(contentDescription?.let { description -> Modifier.semantics { this.contentDescription = description; role = Role.Image } } ?: Modifier)
    // The bridge revision keys the cached head, so a new revision loads it again.
    val refresh = runCatching { playerHeadBridge()?.revision }.getOrNull() ?: 0
    // The head is fetched again only when playerId or the revision changes. A null playerId gives
    // null and leads to the placeholder.
    val renderedHead = remember(playerId, refresh) {
        playerId?.let(::head)
    }
    if (playerId != null) {
        LaunchedEffect(playerId) {
            // Keeps asking the bridge for this head once a second while it is shown.
            while (true) {
                delay(LOADED_SKIN_REFRESH_MILLIS)
                head(playerId)
            }
        }
    }
    val rendered = renderedHead
    if (rendered != null) {
        // The conversion is kept per bitmap instance here, and image() also shares it with other
        // heads that draw the same bitmap.
        val image = remember(rendered) { image(rendered) }
        Image(
            painter = BitmapPainter(image, filterQuality = FilterQuality.None),
            contentDescription = null,
            modifier = shaped,
        )
        return
    }
    val theme = PolyTheme.current
    // The initial is the first letter or digit of name, uppercased, so "_steve" gives "S". Without
    // one, it is the first character of the UUID string, a hex digit, so "3f2a…" gives "3". With
    // neither, it is "?".
    val initial = name
        ?.firstOrNull { it.isLetterOrDigit() }
        ?.toString()
        ?.uppercase()
        ?: playerId?.toString()?.take(1)?.uppercase()
        ?: "?"
    // The text is 40% of the head size, turned into sp with the current density. A 32.dp head gets
    // a 12.8.dp font.
    val fontSize = with(LocalDensity.current) { (size * 0.4f).toSp() }
    Box(
        modifier = shaped.background(placeholderColor(playerId, name), shape),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = initial,
            color = theme.onMedia,
            style = theme.typography.body.copy(fontSize = fontSize, fontWeight = FontWeight.Bold),
            maxLines = 1,
            textAlign = TextAlign.Center,
        )
    }
}

/**
 * The id and name are remembered once, so later changes from the bridge are not seen while this
 * call stays in composition. A null id falls back to the name-based placeholder.
 */
@ExperimentalOneConfigUiApi
@Composable
public fun PlayerHead(
    size: Dp,
    modifier: Modifier = Modifier,
    shape: Shape = PolyTheme.shapes.small,
    contentDescription: String? = null,
) {
    val playerId = remember { localId() }
    val name = remember { PlayerHeads.localPlayerName() }
    PlayerHead(playerId, size, modifier, name, shape, contentDescription, preferLoadedSkin = true)
}

@ExperimentalOneConfigUiApi
@Composable
public fun PlayerHeadStack(
    ids: List<UUID>,
    size: Dp,
    modifier: Modifier = Modifier,
    max: Int = 4,
) {
    val theme = PolyTheme.current
    val shape = theme.shapes.small
    // max is raised to at least 1, so the stack never shows fewer than one head when ids is
    // non-empty. For example, 6 ids with max 4 show 4 heads and "+2". An empty list shows nothing
    // and no overflow tile.
    val image = ids.take(max.coerceAtLeast(1))
    val overflow = ids.size - image.size
    // Heads overlap each other by a quarter of their size.
    val ring = theme.pageSurface
    // The policy captures size, so it is rebuilt when size changes. Every child, including the
    // overflow tile, is measured at exactly diameter by diameter, whatever the incoming
    // constraints.
    val layoutPolicy = remember(size) {
        MeasurePolicy { measurables, constraints ->
            val diameter = size.roundToPx()
            // offset is the step between left edges. At density 1, a 32.dp size gives diameter 32
            // and offset 32 - 8 = 24.
            val offset = (diameter - (size / 4).roundToPx())
            val placeables = measurables.map { it.measure(Constraints.fixed(diameter, diameter)) }
            // For three children of 32 px, the width is 32 + 24 * 2 = 80. The width is then
            // clamped to the parent's constraints, but children are still placed at their full
            // offsets.
            val width = if (placeables.isEmpty()) 0 else diameter + offset * (placeables.size - 1)
            layout(constraints.constrainWidth(width), constraints.constrainHeight(diameter)) {
                // Children are placed left to right, so each later head is drawn over the right
                // edge of the one before it.
                placeables.forEachIndexed { index, placeable ->
                    placeable.place(offset * index, 0)
                }
            }
        }
    }
    Layout(
        content = {
            image.forEach { id ->
                PlayerHead(
                    playerId = id,
                    size = size,
                    modifier = Modifier.border(1.5.dp, ring, shape),
                    shape = shape,
                    contentDescription = null,
                    preferLoadedSkin = false,
                )
            }
            if (overflow > 0) {
                // The overflow tile has the same size, shape and border as a head, so it lines up
                // as one more step in the row.
                Box(
                    modifier = Modifier
                        .size(size)
                        .clip(shape)
                        .background(theme.componentBackground, shape)
                        .border(1.5.dp, ring, shape),
                    contentAlignment = Alignment.Center,
                ) {
                    val fontSize = with(LocalDensity.current) { (size * 0.36f).toSp() }
                    Text(
                        text = "+$overflow",
                        color = theme.textColorSecondary,
                        style = theme.typography.small.copy(fontSize = fontSize),
                        maxLines = 1,
                    )
                }
            }
        },
        modifier = modifier,
        measurePolicy = layoutPolicy,
    )
}

/**
 * Hidden deprecation keeps the old signature in the compiled API but not in source. A null shape
 * falls back to the theme's small shape.
 */
@Deprecated(message = "Kept for binary compatibility", level = DeprecationLevel.HIDDEN)
@ExperimentalOneConfigUiApi
@Composable
public fun PlayerHead(playerId: UUID, size: Dp, modifier: Modifier, shape: Shape?) {
    PlayerHead(playerId, size, modifier, null, shape ?: PolyTheme.shapes.small)
}

@Deprecated(message = "Kept for binary compatibility", level = DeprecationLevel.HIDDEN)
@ExperimentalOneConfigUiApi
@Composable
public fun PlayerHead(playerId: UUID, size: Dp, modifier: Modifier) {
    PlayerHead(playerId, size, modifier, null, PolyTheme.shapes.small)
}

/**
 * Lookup and insert both hold the map's lock. A cached image is reused while its weak reference is
 * still set; once it is cleared, the bitmap is converted again and the entry is replaced.
 */
internal fun image(bitmap: PolyBitmap): ImageBitmap = synchronized(images) {
    val cached = images[bitmap]?.get()
    if (cached != null) return@synchronized cached
    val converted = bitmap.asComposeImageBitmap()
    images[bitmap] = WeakReference(converted)
    converted
}

/**
 * Returns null when the bridge is absent, returns null, or throws.
 */
internal fun head(playerId: UUID): PolyBitmap? = runCatching { playerHeadBridge()?.head(playerId) }.getOrNull()

internal fun defaultHead(playerId: UUID): PolyBitmap? = runCatching { playerHeadBridge()?.defaultHead(playerId) }.getOrNull()

internal fun localId(): UUID? = runCatching { playerHeadBridge()?.localPlayerId() }.getOrNull()

private fun placeholderColor(id: UUID?, name: String?): Color {
    // Stable hue per player, taken from the id or else the name.
    val hash = id?.hashCode() ?: name?.hashCode() ?: 0
    // Kotlin's % keeps the sign of the hash, so adding 360 and taking % again gives a value from 0
    // to 359. For example, -725 % 360 = -5, then (-5 + 360) % 360 = 355. With no id or name, the
    // hash is 0, so the hue is 0.
    val hue = ((hash % 360) + 360) % 360
    return Color.hsv(hue.toFloat(), saturation = 0.45f, value = 0.55f)
}
