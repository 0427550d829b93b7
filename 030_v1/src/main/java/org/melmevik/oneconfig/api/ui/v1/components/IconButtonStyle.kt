/*
 * Lists the six v1 icon button styles. IconButtonDefaults converts each value to and from the
 * design-ui style with toKit and toOld.
 */
package org.melmevik.oneconfig.api.ui.v1.components

import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi

/**
 * @see org.melmevik.design.ui.components.IconButtonStyle
 */
@Deprecated(
    message = "Moved to design-ui as org.melmevik.design.ui.components.IconButtonStyle. " +
            "This will be removed in a later release.",
    replaceWith = ReplaceWith(
        expression = "IconButtonStyle",
        imports = ["org.melmevik.design.ui.components.IconButtonStyle"],
    ),
)
@ExperimentalOneConfigUiApi
enum class IconButtonStyle {
    Ghost,
    Framed,
    Filled,
    Overlay,
    Hairline,
    Glass,
}
