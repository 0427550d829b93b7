package org.melmevik.oneconfig.api.ui.v1.a11y

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import org.jetbrains.annotations.ApiStatus
import org.melmevik.oneconfig.api.platform.v1.Platform
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi

/**
 * Accessibility helpers for the OneConfig experience,
 * built on the platform narrator.
 */
@Suppress("unused")
@ExperimentalOneConfigUiApi
object A11y {
    /**
     * An identical text is held back for this many milliseconds after it was last spoken. A
     * different text is spoken at once.
     */
    private const val REPEAT_MS = 1500L
    private var lastAnnounce = ""
    private var lastAnnounceAt = 0L

    /**
     * Backed by Compose state, so composables that read keyboardMode recompose when the input kind
     * switches.
     */
    private var keyboardInput by mutableStateOf(false)

    /** Whether the most recent input came from a keyboard, for focus styling. */
    @JvmStatic
    val keyboardMode: Boolean
        get() = keyboardInput

    @JvmStatic
    @ApiStatus.Internal
    fun reportInput(keyboard: Boolean) {
        // Writes only on a change, so a run of inputs of the same kind does not invalidate
        // readers.
        if (keyboardInput != keyboard) keyboardInput = keyboard
    }

    /** True if the platform narrator or screen reader is running. */
    @JvmStatic
    fun narratorActive(): Boolean =
        runCatching { Platform.screen().narratorActive() }.getOrDefault(false)

    /** Speaks text. By default it does not interrupt the current narration. */
    @JvmStatic
    @JvmOverloads
    fun say(text: String, interrupt: Boolean = false) {
        // Platform failures are swallowed, so speaking never throws to the caller.
        if (text.isBlank() || !narratorActive()) return
        runCatching { Platform.screen().narrate(text, interrupt) }
    }

    /**
     * Speaks text once, then stays quiet until the text changes or the repeat
     * window passes. Use it for values that tick by the second, like a countdown,
     * so the narrator is not fed the same number every frame.
     */
    @JvmStatic
    fun announce(text: String) {
        if (text.isBlank() || !narratorActive()) return
        val now = System.currentTimeMillis()
        // Example: "5" spoken at 0 ms is skipped again at 1000 ms and spoken again at 1500 ms.
        if (text == lastAnnounce && now - lastAnnounceAt < REPEAT_MS) return
        // Updated only when the text is actually spoken, so the window counts from the last spoken
        // time.
        lastAnnounce = text
        lastAnnounceAt = now
        say(text, false)
    }

    /** Builds the spoken label for a component with neither selection nor check state. */
    @JvmStatic
    fun describe(label: String, role: A11yRole): String = describe(label, role, null, null)

    /** Builds the spoken label for a component, for example "Damage Tilt, checkbox, checked". */
    @JvmStatic
    fun describe(label: String, role: A11yRole, selected: Boolean?, checked: Boolean?): String =
        buildString {
            append(label)
            if (role.spoken.isNotEmpty()) append(", ").append(role.spoken)
            if (selected == true) append(", selected")
            // A null checked adds nothing, while false says "not checked". A false selected adds
            // nothing.
            if (checked != null) append(if (checked) ", checked" else ", not checked")
        }

    /** Speaks the label when a component gains focus. Blank labels are skipped. */
    @JvmStatic
    fun focused(label: String?, role: A11yRole, selected: Boolean?, checked: Boolean?) {
        if (label.isNullOrBlank()) return
        // Interrupts so that moving focus cuts off the narration of the previously focused
        // component.
        say(describe(label, role, selected, checked), interrupt = true)
    }
}
