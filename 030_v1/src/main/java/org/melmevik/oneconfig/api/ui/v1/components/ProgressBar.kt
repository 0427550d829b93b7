/*
 * A composable progress bar that passes every argument to design-ui's ProgressBar in the same
 * order, converting only the ControlSize to the design-ui type through toKit. A null progress is
 * passed on unchanged. The colours and thickness default to Unspecified, which leaves their values
 * to the design-ui side.
 */
package org.melmevik.oneconfig.api.ui.v1.components

import androidx.compose.foundation.gestures.Orientation
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import kotlin.ReplaceWith
import org.melmevik.design.ui.components.ProgressBar as KitProgressBar
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi
import org.melmevik.oneconfig.api.ui.v1.internal.compat.toKit

/**
 * A progress bar, delegating to the design-ui implementation.
 */
@Deprecated(
    message = "Moved to design-ui as org.melmevik.design.ui.components.ProgressBar. This will be removed in a later release.",
    replaceWith = ReplaceWith("ProgressBar(progress = progress, modifier = modifier, size = size, tint = tint, trackColor = trackColor, thickness = thickness, orientation = orientation)", "org.melmevik.design.ui.components.ProgressBar"),
)
/**
 * The expression body means the return type is inferred from the design-ui call. Because the
 * arguments are positional, any change to the design-ui parameter order must be made here as well.
 */
@ExperimentalOneConfigUiApi
@Composable
fun ProgressBar(
    progress: Float?,
    modifier: Modifier = Modifier,
    size: ControlSize = ControlSize.Compact,
    tint: Color = Color.Unspecified,
    trackColor: Color = Color.Unspecified,
    thickness: Dp = Dp.Unspecified,
    orientation: Orientation = Orientation.Horizontal,
) = KitProgressBar(progress, modifier, size.toKit(), tint, trackColor, thickness, orientation)
