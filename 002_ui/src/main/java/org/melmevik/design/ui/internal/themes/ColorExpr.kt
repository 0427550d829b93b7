package org.melmevik.design.ui.internal.themes

/**
 * Expressions nest, so one color can be built from references, blends and contrast rules.
 */
sealed interface ColorExpr {
    class Literal(
        val hex: String,
    ) : ColorExpr

    class Seed(
        val name: String,
    ) : ColorExpr

    /**
     * Seed, Token and Base refer to colors by name rather than by value.
     */
    class Token(
        val name: String,
    ) : ColorExpr
    class Base(
        val name: String,
    ) : ColorExpr
    /**
     * Holds one branch for dark mode and one for light mode.
     */
    class Mode(
        val dark: ColorExpr,
        val light: ColorExpr,
    ) : ColorExpr
    class Mix(
        val from: ColorExpr,
        val to: ColorExpr,
        val amount: Double,
    ) : ColorExpr
    /**
     * The amount is a NumberExpr, so it can be a constant or taken from another color via AlphaOf.
     */
    class Alpha(
        val color: ColorExpr,
        val amount: NumberExpr,
    ) : ColorExpr
    class BlackOrWhite(
        val on: List<ColorExpr>,
    ) : ColorExpr

    /**
     * [color] kept readable on [on] at [target] contrast, with [fallback] as the escape color.
     */
    class Readable(
        val color: ColorExpr,
        val on: List<ColorExpr>,
        val target: NumberExpr,
        val fallback: ColorExpr,
    ) : ColorExpr

    /**
     * A translucent [color] flattened over an opaque [over], so contrast can be computed on the
     * effective pixel rather than the uncomposited color.
     */
    class Flatten(
        val color: ColorExpr,
        val over: ColorExpr,
    ) : ColorExpr

    /**
     * A [fill] adjusted for its [label] under [overlays] to reach [target] contrast, with
     * [fallback] as the escape color.
     */
    class FillForLabel(
        val fill: ColorExpr,
        val label: ColorExpr?,
        val overlays: List<ColorExpr>,
        val target: NumberExpr,
        val fallback: ColorExpr,
    ) : ColorExpr
}
