package org.melmevik.oneconfig.api.ui.v1.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Shape
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi
import org.melmevik.oneconfig.api.ui.v1.internal.compat.toKit
import org.melmevik.oneconfig.api.ui.v1.theme.OneConfigShapes

/**
 * Moved to design-ui as [org.melmevik.design.ui.components.ShapeToken].
 * This will be removed in a later release.
 */
@Deprecated("Moved to design-ui as org.melmevik.design.ui.components.ShapeToken. This will be removed in a later release.",
    replaceWith = ReplaceWith("ShapeToken", "org.melmevik.design.ui.components.ShapeToken"))
@ExperimentalOneConfigUiApi
public enum class ShapeToken {
    Small,
    Medium,
    Large,
    Field,
    Pill,
    Circle;

    /**
     * Both this token and the given shapes are converted to their design-ui types, so the shape
     * that comes back is whatever design-ui resolves for them.
     */
    public fun resolve(shapes: OneConfigShapes): Shape =
        toKit().resolve(shapes.toKit())

    /**
     * The getter is composable, so read it only during composition. It forwards to the design-ui
     * token's shape.
     */
    @get:Composable
    public val shape: Shape
        get() = toKit().shape
}
