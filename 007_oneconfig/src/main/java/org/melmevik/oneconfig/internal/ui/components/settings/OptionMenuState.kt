package org.melmevik.oneconfig.internal.ui.components.settings

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.neverEqualPolicy
import androidx.compose.runtime.setValue
import org.melmevik.oneconfig.api.config.v1.Property
import org.melmevik.oneconfig.api.ui.v1.components.MenuAction
import org.melmevik.oneconfig.api.ui.v1.components.MenuCustomItem
import org.melmevik.oneconfig.api.ui.v1.components.MenuEntry
import org.melmevik.oneconfig.api.ui.v1.components.MenuSeparator
import org.melmevik.oneconfig.internal.ui.components.translated

@Stable
class OptionMenuState internal constructor(
    private val prop: Property<*>,
) {
    /**
     * A count rather than a flag, so that if two tracker instances are composed at once, isOpen
     * stays true until both are disposed.
     */
    private var openCount by mutableIntStateOf(0)

    val isOpen: Boolean get() = openCount > 0

    /** Reset action passed on to [optionMenuEntries]. */
    internal var onReset: (() -> Unit)? = null

    /** Enabled state for the reset item, passed on to [optionMenuEntries]. */
    internal var resetEnabled: Boolean? = null

    /** When non-null, [jumpEntries] emits the jump item + trailing
     *  separator above the standard entries. */
    internal var openPage: ((Property<*>) -> Unit)? = null

    /**
     * Appended after all other entries. It is composed only while the menu shows them, and that is
     * what drives openCount.
     */
    private val tracker = MenuCustomItem { TrackOpen() }

    /**
     * neverEqualPolicy makes every reassignment on close notify readers, even if the new value
     * compares equal to the old one.
     */
    internal var buttonEntries by mutableStateOf<List<MenuEntry>>(deferredEntries(), neverEqualPolicy())
        private set

    fun entries(): List<MenuEntry> =
        jumpEntries() + optionMenuEntries(prop, onReset, resetEnabled) + tracker

    private fun jumpEntries(): List<MenuEntry> {
        // Without a page opener there is no jump item and no separator.
        val open = openPage ?: return emptyList()
        return listOf(
            MenuAction(
                translated("oneconfig.search.jump_to_option", "Jump to option"),
                { open(prop) },
                "external-link",
            ),
            MenuSeparator,
        )
    }

    // Entries are built on demand through entries().
    private fun deferredEntries(): List<MenuEntry> =
        DeferredMenuEntries(::entries)

    // Counts the menu as open while this item is composed; entries are refreshed on close.
    @Composable
    private fun TrackOpen() {
        DisposableEffect(Unit) {
            openCount++
            onDispose {
                // Decrement before replacing the entries, so isOpen already reads false when
                // readers react to the new list.
                openCount--
                buttonEntries = deferredEntries()
            }
        }
    }
}
