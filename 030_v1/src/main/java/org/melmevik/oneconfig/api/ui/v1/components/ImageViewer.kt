/*
 * Deprecated, experimental shim that keeps the old oneconfig ImageViewer signature callable while
 * handing all rendering and behaviour to the design-ui ImageViewer. Its only logic is in the
 * default parameter values: the thumbnail and filmstrip labels come from layoutString, given a key
 * and default English text. Every argument is passed on positionally, so both parameter lists must
 * keep the same order.
 */
package org.melmevik.oneconfig.api.ui.v1.components

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Shape
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi

/**
 * Image viewer showing the [image] at the current [index] out of [count] items, with optional
 * [thumbnail] tiles. Forwards every argument to the design-ui `ImageViewer`.
 */
@ExperimentalOneConfigUiApi
@Deprecated(
    message = "Moved to design-ui as org.melmevik.design.ui.components.ImageViewer. This will be removed in a later release.",
    replaceWith = ReplaceWith(
        "ImageViewer(count = count, index = index, onIndexChange = onIndexChange, modifier = modifier, onDismiss = onDismiss, thumbnail = thumbnail, thumbnailLabel = thumbnailLabel, itemKey = itemKey, tileModifier = tileModifier, tileShape = tileShape, filmstripPreviousLabel = filmstripPreviousLabel, filmstripNextLabel = filmstripNextLabel, image = image)",
        "org.melmevik.design.ui.components.ImageViewer",
    ),
)
/**
 * The default thumbnailLabel turns the zero-based index into a one-based number, so index 0 fills
 * "Image %s" with 1. Same-typed neighbours, such as the two filmstrip label strings, would be
 * silently swapped if either parameter list were reordered. The filmstrip label defaults are
 * evaluated on each call that omits them.
 */
@Composable
fun ImageViewer(
    count: Int,
    index: Int,
    onIndexChange: (Int) -> Unit,
    modifier: Modifier = Modifier,
    onDismiss: (() -> Unit)? = null,
    thumbnail: (@Composable BoxScope.(Int) -> Unit)? = null,
    thumbnailLabel: ((Int) -> String)? = { index -> layoutString("oneconfig.ui.image.thumbnail", "Image %s", index + 1) },
    itemKey: ((Int) -> Any)? = null,
    tileModifier: (Int) -> Modifier = { Modifier },
    tileShape: Shape? = null,
    filmstripPreviousLabel: String? = layoutString("oneconfig.ui.filmstrip.previous", "Earlier items"),
    filmstripNextLabel: String? = layoutString("oneconfig.ui.filmstrip.next", "Later items"),
    image: @Composable (Int) -> Unit,
): Unit = org.melmevik.design.ui.components.ImageViewer(
    count,
    index,
    onIndexChange,
    modifier,
    onDismiss,
    thumbnail,
    thumbnailLabel,
    itemKey,
    tileModifier,
    tileShape,
    filmstripPreviousLabel,
    filmstripNextLabel,
    image,
)
