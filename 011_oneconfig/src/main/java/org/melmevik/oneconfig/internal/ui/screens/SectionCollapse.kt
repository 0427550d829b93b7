package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.runtime.mutableStateMapOf

/**
 * Shared collapsed-section state. A section is keyed by a stable id; a
 * section without an entry is expanded.
 */
internal object SectionCollapse {
    /**
     * Snapshot state map, so composables that read isCollapsed recompose when a section toggles.
     */
    private val collapsed = mutableStateMapOf<String, Boolean>()

    fun isCollapsed(id: String): Boolean = collapsed[id] == true

    fun toggle(id: String) {
        // An id with no entry counts as expanded, so its first toggle collapses it.
        collapsed[id] = !isCollapsed(id)
    }

    /** Force a section open by dropping its collapsed state. */
    fun expand(id: String) {
        collapsed.remove(id)
    }
}
