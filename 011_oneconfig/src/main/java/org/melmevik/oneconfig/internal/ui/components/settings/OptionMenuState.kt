package org.melmevik.oneconfig.internal.ui.components.settings

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.neverEqualPolicy
import androidx.compose.runtime.setValue
import org.melmevik.design.ui.components.MenuAction
import org.melmevik.design.ui.components.MenuCustomItem
import org.melmevik.design.ui.components.MenuEntry
import org.melmevik.design.ui.components.MenuSeparator
import org.melmevik.oneconfig.api.config.v1.Property
import org.melmevik.oneconfig.internal.ui.components.translated

/**
 * Backs the menu of one config option: an optional jump entry, the reset entries,
 * then any per-option [extraEntries] below a separator.
 */
@Stable
internal class OptionMenuState(private val prop: Property<*>) {

	/** Number of live compositions of the tracker item; > 0 while the menu is shown. */
	private var openCount by mutableIntStateOf(0)

	/** Resets the option; passed on to the reset entries. */
	internal var onReset: (() -> Unit)? = null

	/** Whether the Reset entry is enabled. */
	internal var resetEnabled: Boolean? = null

	/** Opens the settings page for this option (search results only). Null for regular options. */
	internal var openPage: ((Property<*>) -> Unit)? = null

	/** Per-option entries appended after a separator; null when there are none. */
	internal var extraEntries: (() -> List<MenuEntry>)? = null

	// Invisible item that counts how long the menu is composed.
	private val tracker = MenuCustomItem { TrackOpen() }

	/** The entries handed to the menu button, built from [entries] on demand. */
	internal var buttonEntries: List<MenuEntry> by mutableStateOf(deferredEntries(), neverEqualPolicy())
		/**
		 * With neverEqualPolicy, every assignment notifies readers, even when the new list equals
		 * the old one.
		 */
		private set

	// Leaves building the entries to DeferredMenuEntries.
	private fun deferredEntries(): List<MenuEntry> = DeferredMenuEntries(::entries)

	/**
	 * A counter rather than a flag, so an overlapping composition leaving does not mark the menu
	 * closed while another is still shown.
	 */
	val isOpen: Boolean get() = openCount > 0

	/**
	 * Order is jump entries, reset entries, then extras behind a separator; the tracker always
	 * comes last, so open state is counted even when there are no extras.
	 */
	fun entries(): List<MenuEntry> {
		// Invoked on every call, so extras reflect current state rather than a cached list.
		val extraList = extraEntries?.invoke() ?: emptyList()
		return jumpEntries() + optionMenuEntries(prop, onReset, resetEnabled) +
			(if (extraList.isNotEmpty()) listOf(MenuSeparator) + extraList else emptyList()) +
			tracker
	}

	// Open-page item + separator for search results only.
	private fun jumpEntries(): List<MenuEntry> {
		val open = openPage ?: return emptyList()
		return listOf(
			MenuAction(
				translated("oneconfig.search.jump_to_option", "Jump to option"),
				onClick = { open(prop) },
				icon = "external-link",
			),
			MenuSeparator,
		)
	}

	@Composable
	private fun TrackOpen() {
		// Keyed on Unit, so the effect runs once on entering composition and disposes once on
		// leaving, keeping increments and decrements balanced.
		DisposableEffect(Unit) {
			openCount++
			onDispose { openCount-- }
		}
	}
}
