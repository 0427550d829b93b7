package org.melmevik.oneconfig.api.ui.v1.theme

import androidx.compose.ui.graphics.Shape
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi

/**
 * The shape set of a [OneConfigUITheme].
 */
@ExperimentalOneConfigUiApi
@Deprecated("Moved to design-ui as org.melmevik.design.ui.theme.PolyShapes. This will be removed in a later release.", ReplaceWith("PolyShapes", "org.melmevik.design.ui.theme.PolyShapes"))
public class OneConfigShapes(
    public val small: Shape,
    public val medium: Shape,
    public val large: Shape,

    public val field: Shape,

    public val pill: Shape,

    public val circle: Shape,
)
