/*
 * Two-value enum naming which side a pane sits on, Start or End, with a ReplaceWith that points
 * call sites at design-ui's PaneSide.
 */
package org.melmevik.oneconfig.api.ui.v1.components

import kotlin.ReplaceWith
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi

@Deprecated(
    message = "Moved to design-ui as org.melmevik.design.ui.components.PaneSide. This will be removed in a later release.",
    replaceWith = ReplaceWith("PaneSide", "org.melmevik.design.ui.components.PaneSide"),
)
@ExperimentalOneConfigUiApi
enum class PaneSide { Start, End }
