package org.melmevik.oneconfig.internal.ui.components.settings

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color
import org.melmevik.design.ui.components.MenuEntry

/**
 * Context handed to a list setting's per-row composables.
 *
 * @property contentColor The current value of the row's content color state.
 * @property fieldInteraction The interaction source of the row's value field.
 * @property focused Whether the row's value field currently has focus.
 * @property rowEntries Supplies the row's action menu entries; empty by default.
 */
class ListRowContext(
  private val color: State<Color>,
  val fieldInteraction: MutableInteractionSource,
  val focused: Boolean,
  val rowEntries: () -> List<MenuEntry> = { emptyList() },
) {
  // Reads the state on every access, so a read during composition tracks later color changes.
  val contentColor: Color get() = color.value
}
