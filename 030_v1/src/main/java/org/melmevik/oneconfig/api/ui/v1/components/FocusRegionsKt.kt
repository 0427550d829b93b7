@file:JvmName("FocusRegionsKt")

package org.melmevik.oneconfig.api.ui.v1.components

import androidx.compose.ui.Modifier
import kotlin.Deprecated
import kotlin.ReplaceWith
import org.melmevik.design.ui.components.captureKeybinds as designCaptureKeybinds
import org.melmevik.design.ui.components.focusRegion as designFocusRegion
import org.melmevik.design.ui.components.focusRoot as designFocusRoot
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi

/**
 * Registers a focusable region with the given [order] by forwarding to design-ui's focusRegion.
 */
@Deprecated(
    message = "Moved to design-ui as org.melmevik.design.ui.components.focusRegion. " +
        "This will be removed in a later release.",
    replaceWith = ReplaceWith(
        "this.focusRegion(order = order)",
        "org.melmevik.design.ui.components.focusRegion",
    ),
)
@ExperimentalOneConfigUiApi
fun Modifier.focusRegion(order: Int): Modifier = this.designFocusRegion(order)

/**
 * Registers a focusable region by forwarding to design-ui's focusRegion.
 *
 * @param order the region's order.
 * @param spatialExit passed through to design-ui's focusRegion.
 */
@Deprecated(
    message = "Moved to design-ui as org.melmevik.design.ui.components.focusRegion. " +
        "This will be removed in a later release.",
    replaceWith = ReplaceWith(
        "this.focusRegion(order = order, spatialExit = spatialExit)",
        "org.melmevik.design.ui.components.focusRegion",
    ),
)
/**
 * spatialExit is forwarded unchanged, so its meaning comes only from design-ui's focusRegion.
 */
@ExperimentalOneConfigUiApi
fun Modifier.focusRegion(order: Int, spatialExit: Boolean): Modifier = this.designFocusRegion(order, spatialExit)

/**
 * Marks a focus root by forwarding to design-ui's focusRoot.
 */
@Deprecated(
    message = "Moved to design-ui as org.melmevik.design.ui.components.focusRoot. " +
        "This will be removed in a later release.",
    replaceWith = ReplaceWith(
        "this.focusRoot()",
        "org.melmevik.design.ui.components.focusRoot",
    ),
)
@ExperimentalOneConfigUiApi
fun Modifier.focusRoot(): Modifier = this.designFocusRoot()

/**
 * Marks the subtree as a key-capture target by forwarding to design-ui's captureKeybinds.
 *
 * @param enabled whether this subtree is currently capturing keys.
 */
@Deprecated(
    message = "Moved to design-ui as org.melmevik.design.ui.components.captureKeybinds. " +
        "This will be removed in a later release.",
    replaceWith = ReplaceWith(
        "this.captureKeybinds(enabled = enabled)",
        "org.melmevik.design.ui.components.captureKeybinds",
    ),
)
/**
 * enabled defaults to true, so calling this with no arguments turns capture on. Pass false to keep
 * the modifier in the chain without capturing keys.
 */
@ExperimentalOneConfigUiApi
fun Modifier.captureKeybinds(enabled: Boolean = true): Modifier = this.designCaptureKeybinds(enabled)
