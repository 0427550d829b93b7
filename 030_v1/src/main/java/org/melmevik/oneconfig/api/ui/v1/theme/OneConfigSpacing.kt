/*
 * Holds a fixed ladder of spacing sizes for the old theme API, from 2.dp up to a 25.dp page
 * gutter, each overridable through the constructor.
 */
package org.melmevik.oneconfig.api.ui.v1.theme

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import org.melmevik.design.ui.theme.PolySpacing
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi
import org.melmevik.oneconfig.api.ui.v1.internal.compat.toOld

/**
 * The spacing scale of a [OneConfigUITheme].
 */
@ExperimentalOneConfigUiApi
@Deprecated("Moved to design-ui as org.melmevik.design.ui.theme.PolySpacing. This will be removed in a later release.", ReplaceWith("PolySpacing", "org.melmevik.design.ui.theme.PolySpacing"))
public class OneConfigSpacing(
    public val xxs: Dp = 2.dp,
    public val xs: Dp = 4.dp,
    public val s: Dp = 6.dp,
    public val m: Dp = 8.dp,
    public val l: Dp = 12.dp,
    public val xl: Dp = 16.dp,
    public val xxl: Dp = 24.dp,
    public val pageGutter: Dp = 25.dp,
) {
    public companion object {
        @JvmField public val Default: OneConfigSpacing = PolySpacing.Default.toOld()
    }
}
