package org.melmevik.oneconfig.internal.ui.components

import androidx.compose.runtime.mutableStateMapOf

/**
 * Session-only expand/collapse state for sidebar regions, keyed by id.
 */
internal object SidebarCollapse {
    private val collapsed = mutableStateMapOf<String, Boolean>()

    /**
     * Ids never toggled read as expanded; the state map makes reads recompose on toggle.
     */
    fun isCollapsed(id: String): Boolean = collapsed[id] ?: false

    fun toggle(id: String) {
        collapsed[id] = !isCollapsed(id)
    }
}
