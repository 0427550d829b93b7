package org.melmevik.design.ui.components

import androidx.compose.animation.Crossfade
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import org.melmevik.design.ui.ExperimentalDesignUiApi
import org.melmevik.design.ui.a11y.A11yRole
import org.melmevik.design.ui.a11y.Motion
import org.melmevik.design.ui.a11y.a11y
import org.melmevik.design.ui.theme.PolyTheme

/**
 * Views a set of images one at a time, with previous/next chevrons and optional dismissal.
 * When [thumbnail] composes a preview for an image, a [Filmstrip] of those previews is pinned
 * below the large image; when it is omitted the viewer keeps its simpler large-image layout.
 *
 * This is a presenter. The host supplies [count] and owns [index]: [onIndexChange] names the
 * image the user reached through the chevrons, the left/right/Home/End keys or the filmstrip,
 * and Escape asks the host to [onDismiss] the viewer. The host decides what actually changes.
 *
 * A previous/next chevron is hidden once the first or last image is on screen.
 *
 * [image] composes the large image; [thumbnail] composes the filmstrip previews.
 *
 * @param count how many images belong to the slot
 * @param index 0-based; clamped into range
 * @param tileModifier extra modifier for each filmstrip tile
 */
@ExperimentalDesignUiApi
@Composable
public fun ImageViewer(
    count: Int,
    index: Int,
    onIndexChange: (Int) -> Unit,
    modifier: Modifier = Modifier,
    onDismiss: (() -> Unit)? = null,
    thumbnail: (@Composable BoxScope.(index: Int) -> Unit)? = null,
    thumbnailLabel: ((index: Int) -> String)? = { layoutString("oneconfig.ui.image.thumbnail", "Image %s", it + 1) },
    itemKey: ((index: Int) -> Any)? = null,
    tileModifier: ((index: Int) -> Modifier)? = { Modifier },
    tileShape: Shape? = null,
    filmstripPreviousLabel: String? = layoutString("oneconfig.ui.filmstrip.previous", "Earlier items"),
    filmstripNextLabel: String? = layoutString("oneconfig.ui.filmstrip.next", "Later items"),
    image: @Composable (index: Int) -> Unit,
) {
    val theme = PolyTheme.current
    val spacing = theme.spacing
    val focusRequester = remember { FocusRequester() }

    // Clamps into range, so index 7 with count 5 becomes 4; with count 0 it is 0, because coerceIn
    // would throw on the empty range 0..-1.
    val safeIndex = if (count > 0) index.coerceIn(0, count - 1) else 0
    // read live in an event handler, so a key held across a state change follows the new bounds
    val liveIndex by rememberUpdatedState(safeIndex)
    val liveCount by rememberUpdatedState(count)
    val liveOnIndexChange by rememberUpdatedState(onIndexChange)
    // Escape is wired only when the host gives a dismiss callback.
    if (onDismiss != null) EscapeCloses(onDismiss)
    // focus the viewer so the arrow keys reach it without the user clicking first
    LaunchedEffect(Unit) { runCatching { focusRequester.requestFocus() } }

    // One-based for reading, so safeIndex 2 of count 5 reads "3 of 5".
    val imagePosition = layoutString("oneconfig.ui.image.position", "%s of %s", safeIndex + 1, count)

    val onKeyEvent = Modifier.onKeyEvent {
        // Acts on key-down only, and ignores keys entirely when there are no images.
        if (it.type != KeyEventType.KeyDown || liveCount <= 0) {
            return@onKeyEvent false
        }
        val target = when (it.key) {
            Key.DirectionLeft -> liveIndex - 1
            Key.DirectionRight -> liveIndex + 1
            Key.MoveHome -> 0
            Key.MoveEnd -> liveCount - 1
            else -> return@onKeyEvent false
        }
        // Leaves the key unconsumed at either end or when already there, so Left on the first
        // image or Home on image 0 passes on to other handlers.
        if (target !in 0..<liveCount || target == liveIndex) return@onKeyEvent false
        liveOnIndexChange(target)
        true
    }
    val viewerTarget = Modifier.focusRequester(focusRequester).a11y(
        label = imagePosition,
        role = A11yRole.Image,
        selected = null,
        checked = null,
        shape = theme.shapes.large,
        ring = true,
    )
        // focusable so the requester above can move focus onto the viewer
        .focusable()

    // Without a filmstrip the key handler and focus target share one node; with one, the handler
    // sits on the Column so it also sees keys the filmstrip tiles do not consume.
    if (thumbnail == null) {
        ImageViewerStage(
            count,
            safeIndex,
            imagePosition,
            onIndexChange,
            modifier.then(onKeyEvent).then(viewerTarget),
            image,
        )
    } else {
        Column(
            modifier = modifier.then(onKeyEvent),
            verticalArrangement = Arrangement.spacedBy(spacing.l),
            horizontalAlignment = Alignment.Start,
        ) {
            // fills whatever the viewer gave it, so the filmstrip always lands below
            ImageViewerStage(
                count,
                safeIndex,
                imagePosition,
                onIndexChange,
                Modifier
                    .weight(1f)
                    .fillMaxWidth()
                    .then(viewerTarget),
                image,
            )
            // Shares the clamped index and the same callback, so the filmstrip and the large image
            // always agree on the current image.
            Filmstrip(
                count = count,
                index = safeIndex,
                onIndexChange = onIndexChange,
                label = thumbnailLabel ?: { "" },
                itemKey = itemKey,
                tileModifier = tileModifier ?: { Modifier },
                shape = tileShape,
                previousLabel = filmstripPreviousLabel,
                nextLabel = filmstripNextLabel,
                thumbnail = thumbnail,
            )
        }
    }
}

/** The large image with its previous/next chevrons and an `n of count` position badge. */
@Composable
private fun ImageViewerStage(
    count: Int,
    safeIndex: Int,
    imagePosition: String,
    onIndexChange: (Int) -> Unit,
    modifier: Modifier,
    image: @Composable (index: Int) -> Unit,
) {
    val spacing = PolyTheme.current.spacing
    Box(modifier = modifier, contentAlignment = Alignment.Center) {
        // Nothing is composed for an empty set, so image is never called with an index that does
        // not exist.
        if (count > 0) {
            Crossfade(
                targetState = safeIndex,
                modifier = Modifier.fillMaxSize(),
                animationSpec = Motion.tweenSpec<Float>(),
                label = "imageViewer",
            ) { imageIndex ->
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    // Uses the Crossfade's own index rather than safeIndex, so the outgoing image
                    // keeps showing its own content while it fades.
                    image(imageIndex)
                }
            }
        }

        if (safeIndex > 0) {
            // Keyed on the callback and index so the click always targets the neighbour of the
            // image now shown.
            val previous = remember(onIndexChange, safeIndex) { { onIndexChange(safeIndex - 1) } }
            IconButton(
                icon = "left-arrow",
                contentDescription = layoutString(
                    "oneconfig.ui.image.previous",
                    "Previous image",
                ),
                onClick = previous,
                modifier = Modifier.align(Alignment.CenterStart).padding(spacing.l),
                style = IconButtonStyle.Overlay,
                size = ControlSize.Large,
            )
        }
        // Hides the chevrons at the ends; with one image neither shows, and with count 0 the check
        // is 0 < -1, which fails.
        if (safeIndex < count - 1) {
            val next = remember(onIndexChange, safeIndex) { { onIndexChange(safeIndex + 1) } }
            IconButton(
                icon = "right-arrow",
                contentDescription = layoutString("oneconfig.ui.image.next", "Next image"),
                onClick = next,
                modifier = Modifier.align(Alignment.CenterEnd).padding(spacing.l),
                style = IconButtonStyle.Overlay,
                size = ControlSize.Large,
            )
        }

        // A position badge is shown only when there is more than one image to count.
        if (count > 1) {
            Badge(
                imagePosition,
                modifier = Modifier.align(Alignment.BottomCenter).padding(spacing.l),
                overImage = true,
            )
        }
    }
}
