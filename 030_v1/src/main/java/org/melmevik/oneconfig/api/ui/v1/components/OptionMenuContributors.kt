package org.melmevik.oneconfig.api.ui.v1.components

import java.util.concurrent.ConcurrentHashMap
import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic
import org.melmevik.oneconfig.api.config.v1.Property
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi
import org.melmevik.oneconfig.api.ui.v1.internal.compat.toKit
import org.melmevik.oneconfig.api.ui.v1.internal.compat.toOld

/**
 * registry of option-menu contributors using the old menu entry type. forwards to
 * [org.melmevik.oneconfig.api.ui.v1.menu.OptionMenuContributors], converting entries.
 */
@ExperimentalOneConfigUiApi
@Deprecated(
    "Moved to org.melmevik.oneconfig.api.ui.v1.menu.OptionMenuContributors, which uses " +
        "design-ui menu entries. This will be removed in a later release.",
    ReplaceWith(
        "OptionMenuContributors",
        "org.melmevik.oneconfig.api.ui.v1.menu.OptionMenuContributors",
    ),
)
public object OptionMenuContributors {

    // contributor registry is keyed by the exact function instance so unregister removes
    // the same one. adapter wrapper is computed once per contributor and converts its
    // entries to the kit type.
    private val wrappers =
        ConcurrentHashMap<
            (Property<*>) -> List<MenuEntry>,
            (Property<*>) -> List<org.melmevik.design.ui.components.MenuEntry>,
            >()

    @JvmStatic
    public fun register(contributor: (Property<*>) -> List<MenuEntry>) {
        // computeIfAbsent maps each contributor instance to one wrapper, so registering it again
        // reuses the same wrapper and unregister can later find it. The conversion runs on each
        // call, so entries reflect the contributor's current output.
        val wrapper = wrappers.computeIfAbsent(contributor) { old ->
            { property -> old(property).map { it.toKit() } }
        }
        org.melmevik.oneconfig.api.ui.v1.menu.OptionMenuContributors.register(wrapper)
    }

    @JvmStatic
    public fun unregister(contributor: (Property<*>) -> List<MenuEntry>): Boolean {
        // A contributor never registered here returns false without reaching the new registry. The
        // mapping is dropped before forwarding, so it is gone even if the new registry reports
        // false.
        val wrapper = wrappers.remove(contributor) ?: return false
        return org.melmevik.oneconfig.api.ui.v1.menu.OptionMenuContributors.unregister(wrapper)
    }

    /**
     * Reads back from the new registry and converts each entry to the old type.
     */
    @JvmStatic
    public fun entriesFor(property: Property<*>): List<MenuEntry> =
        org.melmevik.oneconfig.api.ui.v1.menu.OptionMenuContributors
            .entriesFor(property)
            .map { it.toOld() }

    /**
     * built-in menu entries for [property], converted to the old entry type.
     */
    @JvmOverloads
    @JvmStatic
    public fun builtInEntries(
        property: Property<*>,
        onReset: (() -> Unit)? = null,
    ): List<MenuEntry> =
        org.melmevik.oneconfig.api.ui.v1.menu.OptionMenuContributors
            .builtInEntries(property, onReset)
            .map { it.toOld() }
}
