@file:JvmName("TooltipKt")

package org.melmevik.oneconfig.api.ui.v1.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.DpOffset
import org.melmevik.design.ui.internal.components.Tooltip as DesignTooltip
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi

/**
 * Anchored hover tooltip composable.
 *
 * Shows [text] while the pointer hovers [content].
 * The tooltip is positioned relative to the trigger using [anchor], which is also used as its alignment.
 *
 * @param text The tooltip text shown as a composable slot.
 * @param modifier The [Modifier] for this composable.
 * @param anchor The alignment within the trigger from which the tooltip will appear.
 * @param content The trigger UI composable hosting the tooltip.
 */
@Deprecated(
    message = "Use TooltipBox, which also shows on keyboard focus and flips when there is no room. This will be removed in a later release.",
    replaceWith = ReplaceWith(
        "TooltipBox(text, modifier, content = content)",
        "org.melmevik.design.ui.components.TooltipBox",
    ),
)
/**
 * Passes anchor as both anchor and alignment with a zero offset, matching the full overload called
 * with those values. ReplaceWith drops anchor, so migrated calls no longer choose a position.
 */
@ExperimentalOneConfigUiApi
@Composable
public fun Tooltip(
    text: @Composable () -> Unit,
    modifier: Modifier,
    anchor: Alignment,
    content: @Composable () -> Unit,
) = DesignTooltip(text, modifier, anchor, anchor, DpOffset.Zero, content)

/**
 * Anchored hover tooltip composable.
 *
 * Shows [text] while the pointer hovers [content].
 * The tooltip is positioned relative to the trigger using [anchor], [alignment] and [offset].
 *
 * @param text The tooltip text shown as a composable slot.
 * @param modifier The [Modifier] for this composable.
 * @param anchor The alignment within the trigger from which the tooltip will appear.
 * @param alignment The alignment within the parent tooltip box that the tooltip will be aligned to.
 * @param offset The offset from the calculated position of the tooltip.
 * @param content The trigger UI composable hosting the tooltip.
 */
@Deprecated(
    message = "Use TooltipBox, which also shows on keyboard focus and flips when there is no room. This will be removed in a later release.",
    replaceWith = ReplaceWith(
        "TooltipBox(text, modifier, content = content)",
        "org.melmevik.design.ui.components.TooltipBox",
    ),
)
/**
 * Arguments go to the design-ui Tooltip unchanged. ReplaceWith keeps only text, modifier and
 * content, so anchor, alignment and offset do not carry over to TooltipBox.
 */
@ExperimentalOneConfigUiApi
@Composable
public fun Tooltip(
    text: @Composable () -> Unit,
    modifier: Modifier,
    anchor: Alignment,
    alignment: Alignment,
    offset: DpOffset,
    content: @Composable () -> Unit,
) = DesignTooltip(text, modifier, anchor, alignment, offset, content)
