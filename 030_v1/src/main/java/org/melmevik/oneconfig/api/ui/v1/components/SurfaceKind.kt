/*
 * Deprecated enum listing four kinds of container surface. The surface functions convert a value
 * with toKit before handing it to design-ui.
 */
package org.melmevik.oneconfig.api.ui.v1.components

import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi

/**
 * Which OneConfig surface a container is.
 */
@Deprecated(
    message = "Moved to design-ui as org.melmevik.design.ui.components.SurfaceKind. This will be removed in a later release.",
    replaceWith = ReplaceWith("SurfaceKind", imports = ["org.melmevik.design.ui.components.SurfaceKind"]),
)
@ExperimentalOneConfigUiApi
public enum class SurfaceKind {
    Panel,
    Popup,
    Card,
    Field,
}
