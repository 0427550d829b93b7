/*
 * Renders one candidate row of a lazy binding list; selecting it writes the key and current
 * ctrl/shift/alt state into the target's set and clears the caller-owned query. Modifier states
 * are read at click time, not when composed.
 */
package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class BindPopoverItemContent(
    private val items: List<Any>,
    private val target: KeyTarget,
    private val code: Int,
    private val ctrl: MutableState<Boolean>,
    private val shift: MutableState<Boolean>,
    private val alt: MutableState<Boolean>,
    private val query: MutableState<String>,
) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        // Every item at index must be a KeyBinding, or the cast throws.
        val candidate = items[index] as KeyBinding
        BindResultRow(
            candidate,
            // Single-key bindings cannot take modifiers unless the target is a mouse button
            (ctrl.value || shift.value || alt.value) &&
                !target.mouse && candidate.singleKey,
            remember(target, candidate, code) {
                select@{
                    val mods = Modifiers(ctrl.value, shift.value, alt.value)
                    // A mouse target whose candidate has no mouseCode leaves both the set and the
                    // query untouched.
                    if (target.mouse) {
                        target.set.setAll(
                            (candidate.mouseCode ?: return@select),
                            mods,
                        )
                    } else {
                        target.set.setAll(code.toLong() or mods.bits, mods)
                    }

                    query.value = ""
                }
            },
        )
    }
}
