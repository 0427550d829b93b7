package org.melmevik.oneconfig.internal.ui.components

import androidx.compose.runtime.mutableStateMapOf

/** Process-wide, not per-host - see [collapsed]. */
internal object SidebarCollapse {
    /** An absent key reads as expanded. */
    fun isCollapsed(id: String): Boolean = collapsed[id] == true

    /**
     * An id that was never toggled reads as expanded, so its first toggle collapses it.
     */
    fun toggle(id: String) {
        collapsed[id] = !isCollapsed(id)
    }

    /** Not persisted; keyed by id and shared by the whole process. */
    private val collapsed = mutableStateMapOf<String, Boolean>()
}
