/*
 * Deprecated copy of the design-ui ArrowDirection enum, left in this package so existing v1
 * references keep compiling until they migrate.
 */
package org.melmevik.oneconfig.api.ui.v1.components

import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi

@Deprecated(
    message = "Moved to design-ui as org.melmevik.design.ui.components.ArrowDirection. This will be removed in a later release.",
    replaceWith = ReplaceWith("ArrowDirection", "org.melmevik.design.ui.components.ArrowDirection"),
)
@ExperimentalOneConfigUiApi
enum class ArrowDirection { Left, Up, Down, Right }
