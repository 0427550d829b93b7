/*
 * Wraps a design-ui reorder state in the deprecated type, and both properties read straight
 * through to the wrapped kit object without storing values.
 */
package org.melmevik.oneconfig.api.ui.v1.components

import org.melmevik.design.ui.components.ReorderState as KitReorderState
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi

@Deprecated(
    message = "Moved to design-ui as org.melmevik.design.ui.components.ReorderState. This will be removed in a later release.",
    replaceWith = ReplaceWith("ReorderState", imports = ["org.melmevik.design.ui.components.ReorderState"]),
)
/**
 * The internal constructor means outside code obtains instances through rememberReorderState.
 */
@ExperimentalOneConfigUiApi
class ReorderState internal constructor(
    internal val kit: KitReorderState,
) {
    val draggingKey: Any?
        get() = kit.draggingKey

    val isDragging: Boolean
        get() = kit.isDragging
}
