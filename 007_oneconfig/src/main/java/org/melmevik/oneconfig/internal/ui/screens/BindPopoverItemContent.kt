/*
 * Renders one row of the bind popover's lazy list and writes the chosen binding when the row is
 * used. The row's candidate comes from items at the given index, and the current modifier and
 * query states decide what gets stored.
 */
package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import org.melmevik.oneconfig.internal.ui.components.settings.writeKeybind

internal class BindPopoverItemContent(
    private val items: List<Any?>,
    private val target: KeyTarget,
    private val code: Int,
    private val ctrl: MutableState<Boolean>,
    private val shift: MutableState<Boolean>,
    private val alt: MutableState<Boolean>,
    private val query: MutableState<String>,
) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        val candidate = items[index] as KeyBinding
        // A row is blocked only when a modifier is held, the target is a keyboard target and the
        // candidate is single-key.
        val blocked = (ctrl.value || shift.value || alt.value) && !target.mouse && candidate.singleKey
        val onBind = remember(target, candidate, code) {
            {
                // The modifier states are read when the callback runs, so it sees the latest
                // toggles even though remember is not keyed on them.
                val mods = if (target.mouse) 0 else modsOf(ctrl.value, shift.value, alt.value)
                // A mouse target stores code as the mouse button and null for keys, with modifiers
                // 0; a keyboard target does the reverse.
                if (target.mouse) writeKeybind(candidate.entry.prop, null, intArrayOf(code), mods.toInt())
                else            writeKeybind(candidate.entry.prop, intArrayOf(code), null, mods.toInt())
                // Clears the search text once the binding is written.
                query.value = ""
            }
        }
        BindResultRow(candidate, blocked, onBind)
    }
}
