package org.melmevik.oneconfig.api.ui.v1.components

import androidx.compose.ui.unit.Dp
import org.melmevik.design.ui.components.TooltipDefaults as DesignTooltipDefaults
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi
import org.melmevik.oneconfig.api.ui.v1.internal.compat.toOld

@Deprecated(
    message = "Moved to design-ui as org.melmevik.design.ui.components.TooltipDefaults. This will be removed in a later release.",
    replaceWith = ReplaceWith("TooltipDefaults", "org.melmevik.design.ui.components.TooltipDefaults"),
)
/**
 * delayMillis is a compile-time constant inlined into callers and is not read from design-ui. The
 * other values are getters that read design-ui on every access, and placement is converted to the
 * old TooltipPlacement type.
 */
@ExperimentalOneConfigUiApi
public object TooltipDefaults {
    /** Default delay before a tooltip appears. */
    public const val delayMillis: Long = 300L

    /** Default maximum width of a tooltip. */
    public val maxWidth: Dp get() = DesignTooltipDefaults.maxWidth

    /** Default maximum width of a tooltip's description line. */
    public val descriptionMaxWidth: Dp get() = DesignTooltipDefaults.descriptionMaxWidth

    /** Default [TooltipPlacement] of a tooltip. */
    public val placement: TooltipPlacement get() = DesignTooltipDefaults.placement.toOld()
}
