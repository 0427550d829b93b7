/*
 * Condition shapes: a single seed name, any/none seed-name lists, or two color expressions with a
 * numeric target.
 */
package org.melmevik.design.ui.internal.themes

sealed interface Condition {
    class HasSeed(
        val seed: String,
    ) : Condition
    class AnySeed(
        val any: List<String>,
        val none: List<String>,
    ) : Condition

    class Below(
        val color: ColorExpr,
        val on: ColorExpr,
        val target: NumberExpr,
    ) : Condition
}
