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

/**
 * Tracks whether an option's context-menu is open, plus the override hooks an option/preset can
 * supply to extend or replace its default action entries.
 */
@Stable
class OptionMenuState(private val prop: Property<*>) {
    /**
     * A count rather than a flag, because several menus can show these entries at once; isOpen
     * stays true until the last one closes.
     */
    private var openCount by mutableIntStateOf(0)
    val isOpen: Boolean
        get() = openCount > 0

    /** Override the reset action. */
    internal var onReset: (() -> Unit)? = null

    /** Override whether the reset action is enabled. */
    internal var resetEnabled: Boolean? = null

    internal var openPage: ((Property<*>) -> Unit)? = null
    internal var extraEntries: (() -> List<MenuEntry>)? = null

    // Invisible menu item that counts how many menus are currently showing this state's entries.
    private val tracker = MenuCustomItem {
        TrackOpen()
    }

    /**
     * neverEqualPolicy makes every assignment notify readers, even when the new list equals the
     * old one.
     */
    internal var buttonEntries: List<MenuEntry> by mutableStateOf(deferredEntries(), neverEqualPolicy())
        private set

    /**
     * A separator goes in only when extra entries exist, and the tracker always comes last.
     */
    fun entries(): List<MenuEntry> = jumpEntries() + optionMenuEntries(prop, onReset, resetEnabled) +
            extraEntries?.invoke().orEmpty().let { if (it.isEmpty()) emptyList() else listOf(MenuSeparator) + it } +
            tracker

    private fun jumpEntries(): List<MenuEntry> {
        // Without openPage, neither the jump action nor its separator is shown.
        val open = openPage ?: return emptyList()
        return listOf(
            MenuAction(translated("oneconfig.search.jump_to_option", "Jump to option"), { open(prop) }, "external-link"),
            MenuSeparator
        )
    }

    private fun deferredEntries(): List<MenuEntry> = DeferredMenuEntries(::entries)

    @Composable
    private fun TrackOpen() {
        // Keyed on Unit, so the count goes up once when the tracker item enters composition and
        // down once when it leaves, which keeps the count balanced.
        DisposableEffect(Unit) {
            openCount++
            onDispose { openCount-- }
        }
    }
}
