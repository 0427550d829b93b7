package org.melmevik.design.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import org.melmevik.design.ui.ExperimentalDesignUiApi
import org.melmevik.design.ui.theme.PolyShapes
import org.melmevik.design.ui.theme.PolyTheme

/**
 * A semantic shape slot resolved from the current [PolyShapes] rather than a literal
 * value. Components pick a slot instead of hard-coding a corner radius, so components follow
 * the active theme.
 */
@ExperimentalDesignUiApi
enum class ShapeToken {
    /** [PolyShapes.small]. */
    Small,
    /** [PolyShapes.medium]. */
    Medium,
    /** [PolyShapes.large]. */
    Large,
    /** [PolyShapes.field]. */
    Field,
    /** [PolyShapes.pill]. */
    Pill,
    /** [PolyShapes.circle]. */
    Circle;

    /** Resolves this slot against [shapes]. */
    fun resolve(shapes: PolyShapes): androidx.compose.ui.graphics.Shape = when (this) {
        // The when covers every entry, so a new token will not compile until it is mapped here.
        Small -> shapes.small
        Medium -> shapes.medium
        Large -> shapes.large
        Field -> shapes.field
        Pill -> shapes.pill
        Circle -> shapes.circle
    }

    /** The [PolyShapes] slot resolved from the active theme. */
    val shape: androidx.compose.ui.graphics.Shape
        /**
         * Reads the theme in composition, so the shape follows theme changes. Outside composition,
         * call resolve with explicit shapes.
         */
        @Composable @ReadOnlyComposable get() = resolve(PolyTheme.current.shapes)
}
