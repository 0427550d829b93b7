/*
 * Wraps a design-ui reorder state so legacy callers keep their old type. Every property and method
 * reads from or calls the wrapped state directly.
 */
package org.melmevik.oneconfig.api.ui.v1.components

import org.melmevik.design.ui.components.GridReorderState as GridReorderStateKit
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi

/** Deprecated legacy state that forwards to the design-ui state. */
@Deprecated(
    "Moved to design-ui as org.melmevik.design.ui.components.GridReorderState. This will be removed in a later release.",
    ReplaceWith("GridReorderState", "org.melmevik.design.ui.components.GridReorderState"),
    DeprecationLevel.WARNING,
)
@ExperimentalOneConfigUiApi
class GridReorderState(internal val kit: GridReorderStateKit) {
    /**
     * These getters read the wrapped state on each access, so no value is cached here.
     */
    val draggingKey: Any? get() = kit.draggingKey
    val overlayKey: Any? get() = kit.overlayKey
    val isDragging: Boolean get() = kit.isDragging

    fun cancel() = kit.cancel()
    fun moveBy(key: Any, delta: Int): Boolean = kit.moveBy(key, delta)
}
