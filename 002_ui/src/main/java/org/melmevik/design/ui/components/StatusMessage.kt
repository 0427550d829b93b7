package org.melmevik.design.ui.components

import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import org.melmevik.design.ui.ExperimentalDesignUiApi

/**
 * Shared state for a status line: the message's [text] (null clears it),
 * its [tone] and a [serial].
 */
@Stable
@ExperimentalDesignUiApi
public class StatusMessage internal constructor() {
    public var text: String? by mutableStateOf(null)
        /**
         * Private setters route changes through show and clear, which keep serial in step.
         */
        private set
    public var tone: StatusTone by mutableStateOf(StatusTone.Info)
        private set

    /**
     * Incremented on every [show]/[clear], so re-showing identical text still
     * changes a component keyed on it.
     */
    internal var serial: Int by mutableIntStateOf(0)
        private set

    /** Shows the message, replacing any current one. */
    public fun show(text: String, tone: StatusTone = StatusTone.Info) {
        this.text = text
        this.tone = tone
        serial++
    }

    /** Clears the message. */
    public fun clear() {
        // Only the text is reset; tone keeps its last value.
        text = null
        // Clearing an already empty message still increments serial.
        serial++
    }
}
