/*
 * Wraps a design-ui context menu state. Open state and actions are forwarded to kit, and menu
 * entries are converted to design-ui entries on the way in.
 */
package org.melmevik.oneconfig.api.ui.v1.components

import androidx.compose.ui.geometry.Offset
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi
import org.melmevik.oneconfig.api.ui.v1.internal.compat.MappedList
import org.melmevik.oneconfig.api.ui.v1.internal.compat.toKit

/** Controls the visibility and position of a context menu. */
@Deprecated(
    "Moved to design-ui as org.melmevik.design.ui.components.ContextMenuState. This will be removed in a later release.",
    ReplaceWith("ContextMenuState", "org.melmevik.design.ui.components.ContextMenuState"),
)
@ExperimentalOneConfigUiApi
class ContextMenuState private constructor(
    internal val kit: org.melmevik.design.ui.components.ContextMenuState,
    unused: Unit,
) {
    constructor(kit: org.melmevik.design.ui.components.ContextMenuState) : this(kit, Unit)

    val isOpen get() = kit.isOpen

    /**
     * MappedList adapts entries by applying toKit to each MenuEntry, so callers can keep passing
     * the older entry type.
     */
    fun open(at: Offset, entries: List<MenuEntry>) = kit.open(at, MappedList(entries) { it.toKit() })

    fun close() = kit.close()
}
