package org.melmevik.design.ui.theme

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import org.melmevik.design.ui.ExperimentalDesignUiApi

/**
 * The spacing scale, from smallest ([xxs]) to largest ([xxl]), plus the page gutter.
 */
@ExperimentalDesignUiApi
public class PolySpacing(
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
        /**
         * Uses every constructor default (2 dp to 24 dp, 25 dp gutter); JvmField makes it a static
         * field for Java.
         */
        @JvmField
        public val Default: PolySpacing = PolySpacing()
    }
}
