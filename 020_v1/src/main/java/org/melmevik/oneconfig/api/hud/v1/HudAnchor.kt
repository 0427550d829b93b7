/*
 * Converts a HUD anchor to and from a PolyAlign. The nine point anchors map one-to-one by name,
 * while Auto has no alignment, so toAlign gives null for it and of never returns it.
 */
package org.melmevik.oneconfig.api.hud.v1

import org.melmevik.compose.layout.PolyAlign

/**
 * Where a [Hud] is anchored, as one of nine points or [Auto].
 */
public enum class HudAnchor {
    /**
     * Declared first, so its ordinal is 0; the nine point anchors follow in reading order from
     * top-left to bottom-right.
     */
    Auto,
    TopLeft,
    Top,
    TopRight,
    Left,
    Center,
    Right,
    BottomLeft,
    Bottom,
    BottomRight;

    /** The concrete [PolyAlign], or `null` for [Auto]. */
    public fun toAlign(): PolyAlign? = when (this) {
        Auto -> null
        TopLeft -> PolyAlign.TopLeft
        Top -> PolyAlign.Top
        TopRight -> PolyAlign.TopRight
        Left -> PolyAlign.Left
        Center -> PolyAlign.Center
        Right -> PolyAlign.Right
        BottomLeft -> PolyAlign.BottomLeft
        Bottom -> PolyAlign.Bottom
        BottomRight -> PolyAlign.BottomRight
    }

    public companion object {
        /** The [HudAnchor] matching [align]. */
        @JvmStatic
        public fun of(align: PolyAlign): HudAnchor = when (align) {
            // Each branch inverts the matching toAlign branch, so of(a.toAlign()!!) gives back a
            // for every anchor except Auto.
            PolyAlign.TopLeft -> TopLeft
            PolyAlign.Top -> Top
            PolyAlign.TopRight -> TopRight
            PolyAlign.Left -> Left
            PolyAlign.Center -> Center
            PolyAlign.Right -> Right
            PolyAlign.BottomLeft -> BottomLeft
            PolyAlign.Bottom -> Bottom
            PolyAlign.BottomRight -> BottomRight
        }
    }
}
