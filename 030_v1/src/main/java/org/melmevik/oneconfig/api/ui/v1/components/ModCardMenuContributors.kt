package org.melmevik.oneconfig.api.ui.v1.components

import java.util.concurrent.ConcurrentHashMap
import kotlin.jvm.JvmStatic
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi
import org.melmevik.oneconfig.api.ui.v1.internal.compat.toKit
import org.melmevik.oneconfig.api.ui.v1.internal.compat.toOld

/**
 * registry of mod-card menu contributors using the old menu entry type. forwards to
 * [org.melmevik.oneconfig.api.ui.v1.menu.ModCardMenuContributors], converting entries.
 */
@ExperimentalOneConfigUiApi
@Deprecated(
    "Moved to org.melmevik.oneconfig.api.ui.v1.menu.ModCardMenuContributors, which uses " +
        "design-ui menu entries. This will be removed in a later release.",
    ReplaceWith(
        "ModCardMenuContributors",
        "org.melmevik.oneconfig.api.ui.v1.menu.ModCardMenuContributors",
    ),
)
public object ModCardMenuContributors {
    // keyed by the exact function instance so unregister removes the same wrapper.
    private val wrappers =
        ConcurrentHashMap<(String) -> List<MenuEntry>, (String) -> List<org.melmevik.design.ui.components.MenuEntry>>()

    @JvmStatic
    public fun register(contributor: (String) -> List<MenuEntry>) {
        val wrapper = wrappers.computeIfAbsent(contributor) { old -> { modId -> old(modId).map { it.toKit() } } }
        org.melmevik.oneconfig.api.ui.v1.menu.ModCardMenuContributors.register(wrapper)
    }

    @JvmStatic
    public fun unregister(contributor: (String) -> List<MenuEntry>): Boolean {
        val wrapper = wrappers.remove(contributor) ?: return false
        return org.melmevik.oneconfig.api.ui.v1.menu.ModCardMenuContributors.unregister(wrapper)
    }

    /** The entries every contributor adds for [modId], converted to the old entry type. */
    @JvmStatic
    public fun entriesFor(modId: String): List<MenuEntry> =
        org.melmevik.oneconfig.api.ui.v1.menu.ModCardMenuContributors.entriesFor(modId).map { it.toOld() }
}
