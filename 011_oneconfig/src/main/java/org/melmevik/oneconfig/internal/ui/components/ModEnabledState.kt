/*
 * Exposes a toggle's enabled flag as writable Compose state. A local write overrides the toggle's
 * reported value until that value changes, and a null toggle reads as enabled.
 */
package org.melmevik.oneconfig.internal.ui.components

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Stable
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue
import org.melmevik.oneconfig.api.toggle.v1.ModToggle

@Stable
private class ModEnabledState(toggle: ModToggle?) : MutableState<Boolean> {
    // The written value holds until the observed value differs from the one seen at write time.
    override var value: Boolean
        get() {
            val current = observed.value
            // Example: the toggle reports false and true is written, so written holds VALUE_BIT
            // alone; reads return true until observed becomes true, then follow the toggle.
            return if (current != (written and OBSERVED_BIT != 0)) current else written and VALUE_BIT != 0
        }
        set(value) {
            written = pack(value, observed.value)
        }

    private val observed: State<Boolean> = derivedStateOf { toggle?.isEnabled ?: true }
    /**
     * Starting from the observed value in both bits makes the first read equal the toggle's value.
     */
    private var written by mutableIntStateOf(pack(observed.value, observed.value))

    override fun component1(): Boolean = value

    override fun component2(): (Boolean) -> Unit = { value = it }

    private companion object {
        const val VALUE_BIT = 1
        const val OBSERVED_BIT = 2

        fun pack(value: Boolean, observed: Boolean) =
            (if (value) VALUE_BIT else 0) or (if (observed) OBSERVED_BIT else 0)
    }
}
