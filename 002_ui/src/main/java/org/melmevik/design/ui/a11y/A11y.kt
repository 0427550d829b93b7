package org.melmevik.design.ui.a11y

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import org.jetbrains.annotations.ApiStatus
import org.melmevik.design.ui.ExperimentalDesignUiApi
import org.melmevik.design.ui.host.DesignUi

/**
 * Spoken-output facade for the design kit's accessibility layer. Lets callers announce state
 * changes and element focus in one call site, deduplicates repeated announcements, and tracks
 * whether the most recent user input was keyboard-driven.
 *
 * Also provides [describe], the pure string composer behind [focused], for callers that need
 * to wire focus announcements without going through Compose semantics.
 *
 * Finer narration control sits alongside one-shot speech: [say] takes an optional `interrupt`
 * flag and respects [narratorActive] the same way [announce] does, but skips the dedup check —
 * `interrupt = true` cuts off in-progress speech; `interrupt = false` queues a line behind it.
 */
@ExperimentalDesignUiApi
public object A11y {
    /**
     * Applies only to announce. say and focused never consult or update this window.
     */
    private val REPEAT_MS = 1500L
    /**
     * Plain fields, not snapshot state. Only announce writes them, and no composable needs to
     * recompose when they change.
     */
    private var lastAnnounce: String = ""
    private var lastAnnounceAt = 0L
    /**
     * Snapshot-backed so composables reading keyboardMode recompose. The only writer is
     * reportInput.
     */
    private var keyboardInput: Boolean by mutableStateOf(false)

    /**
     * True when the most recent input reported through [reportInput] came from the keyboard.
     * Snapshot state: observing it from a composable recomposes when it changes.
     *
     * Combine it with [narratorActive] when only spoken focus should change. Toggling the nav
     * ring for sighted keyboard players is separate from screen-reader mode.
     */
    @JvmStatic
    public val keyboardMode: Boolean get() = keyboardInput

    /**
     * Record the modality of the most recent input. No-op when the modality has not flipped so
     * every mouse move does not poke a snapshot write.
     */
    @ApiStatus.Internal
    @JvmStatic
    public fun reportInput(keyboard: Boolean) {
        if (keyboardInput != keyboard) keyboardInput = keyboard
    }

    /**
     * True when the host reports an active narrator; false if the query fails. Read this in
     * spoken-output paths only; sighted keyboard-nav should use [keyboardMode].
     */
    @JvmStatic
    public fun narratorActive(): Boolean = runCatching { DesignUi.host.narratorActive }.getOrDefault(false)

    /**
     * Speak [text] as a queued line, ignoring the repeat dedup window. No-op when the text is
     * blank or the narrator is inactive.
     */
    @JvmStatic
    public fun say(text: String) = say(text, interrupt = false)

    /**
     * Speak [text] without touching the repeat-dedup state. Same `interrupt` semantics as
     * `DesignUi.host.narrate(message, interrupt)`: `true` cuts off in-progress speech;
     * `false` queues behind it. No-op when the backend is inactive so callers do not have
     * to gate.
     */
    @JvmStatic
    public fun say(text: String, interrupt: Boolean) {
        // Blank text returns before the host is queried, so whitespace-only lines never reach the
        // narrator.
        if (text.isBlank()) return
        if (!narratorActive()) return
        // runCatching swallows narrate failures, so a failing host never throws into UI code.
        runCatching { DesignUi.host.narrate(text, interrupt) }
    }

    /**
     * Speak [text] once, suppressing an exact repeat within a 1.5s window.
     * No-op when the narrator backend is not active.
     */
    @JvmStatic
    public fun announce(text: String) {
        if (text.isBlank()) return
        if (!narratorActive()) return
        val now = System.currentTimeMillis()
        // Example for "Saved": spoken at t=0, dropped at t=1000 (1000 < 1500), spoken again at
        // t=1600. The timestamp moves only when the text is spoken. A different text in between
        // resets the check, so "a", "b", "a" are all spoken.
        if (text == lastAnnounce && now - lastAnnounceAt < REPEAT_MS) return
        // Recorded before say runs, so a line that the host fails to narrate still counts toward
        // the dedup window.
        lastAnnounce = text
        lastAnnounceAt = now
        say(text)
    }

    /**
     * Two-arg form adds no state suffix. describe("Save", Button) gives "Save, button".
     */
    @JvmStatic
    public fun describe(label: String, role: A11yRole): String = describe(label, role, null, null)

    /**
     * Pure string composition for focus announcements — exposed so callers wiring focus
     * announcements without Compose semantics can reuse the same wording. The four-arg form
     * lets callers pass selected/checked state for tabs, dropdown options, and checkboxes
     * so the spoken output is informative without building semantics.
     */
    @JvmStatic
    public fun describe(
        label: String,
        role: A11yRole,
        selected: Boolean?,
        checked: Boolean?
    ): String = buildString {
        append(label)
        // Example: describe("Sound", Checkbox, null, true) gives "Sound, checkbox, checked".
        if (role.spoken.isNotEmpty()) append(", ").append(role.spoken)
        // false and null both stay silent here. Only checked distinguishes false from null.
        if (selected == true) append(", selected")
        if (checked != null) append(if (checked) ", checked" else ", not checked")
    }

    /**
     * Speak the [describe] text for a focused element, interrupting current speech.
     * No-op when [label] is null or blank.
     */
    @JvmStatic
    public fun focused(label: String?, role: A11yRole, selected: Boolean?, checked: Boolean?) {
        if (label.isNullOrBlank()) return
        // Interrupts so that fast focus moves cut off the previous element's description instead
        // of queueing stale ones.
        say(describe(label, role, selected, checked), interrupt = true)
    }
}
