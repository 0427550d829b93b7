/*
 * A number is a fixed Double or a color's alpha.
 */
package org.melmevik.design.ui.internal.themes

sealed interface NumberExpr {
    class Constant(
        val value: Double,
    ) : NumberExpr

    class AlphaOf(
        val color: ColorExpr,
    ) : NumberExpr
}
