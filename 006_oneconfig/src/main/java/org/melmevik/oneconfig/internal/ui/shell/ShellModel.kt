package org.melmevik.oneconfig.internal.ui.shell

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/** What the shell's search field is asked to do with its focus. */
enum class SearchFocus {
    /** Take the focus and select the whole text, so typing replaces it. */
    SelectAll,

    /** Give the focus up. */
    Unfocus,
}

/**
 * The shell's search text. Each page (back-stack entry) keeps its own text: [bind] makes an entry the one the
 * field edits, and [queryFor] reads any entry's.
 */
internal class ShellSearch {
    var query by mutableStateOf("")
        private set

    /** A focus change asked of the search field, until the field carries it out ([consumeFocusRequest]). */
    var focusRequest: SearchFocus? by mutableStateOf(null)
        private set

    /** Whether the search field has the focus. */
    var fieldFocused by mutableStateOf(false)
        private set

    /** Whether there is text to search for. */
    val searching: Boolean get() = query.isNotBlank()

    private var boundEntry: String? = null
    private val entryQueries = mutableStateMapOf<String?, String>()

    fun update(text: String) {
        query = text
        entryQueries[boundEntry] = text
    }

    fun clear() = update("")

    /** The text of the page shown by back-stack entry [entryId]; empty when it has none. */
    fun queryFor(entryId: String?): String = if (entryId == boundEntry) query else entryQueries[entryId].orEmpty()

    /** Makes [entryId] the page the field edits, with [text] in it. */
    fun bind(entryId: String?, text: String) {
        boundEntry = entryId
        query = text
        entryQueries[entryId] = text
    }

    /** Drops the texts of every page (the history started over). */
    fun forgetEntries() {
        entryQueries.clear()
        entryQueries[boundEntry] = query
    }

    fun requestFocus(focus: SearchFocus) {
        focusRequest = focus
    }

    fun consumeFocusRequest() {
        focusRequest = null
    }

    fun updateFieldFocused(focused: Boolean) {
        fieldFocused = focused
    }
}

/** How the shell is laid out right now. */
internal class ShellLayout {
    /** The compact layout: one search card, no sidebar. */
    var minimal by mutableStateOf(false)
        private set

    /** Whether a mod card is being dragged (it may paint outside the page). */
    var modDragging by mutableStateOf(false)
        private set

    /** Whether a page draws an overlay over the shell (e.g. the dragged card's layer). */
    var overlayActive by mutableStateOf(false)

    fun updateMinimal(value: Boolean) {
        minimal = value
    }

    fun markModDragging(value: Boolean) {
        modDragging = value
    }
}

/** The shell's surface opacities in percent, pushed from the theme settings. */
internal class ShellAppearance {
    var pageOpacity by mutableStateOf(88f)
        private set
    var sidebarOpacity by mutableStateOf(80f)
        private set
    var glowOpacity by mutableStateOf(25f)
        private set

    fun update(page: Float, sidebar: Float, glow: Float) {
        pageOpacity = page
        sidebarOpacity = sidebar
        glowOpacity = glow
    }
}

/** Whether the shell's session is running: from [resume] until [stop]. */
internal class ShellSession {
    var active by mutableStateOf(false)
        private set

    fun resume() {
        active = true
    }

    fun stop() {
        active = false
    }
}

/** The shell's page scrolling: while [lock] is set the page does not scroll. */
internal class ShellScroll {
    var lock by mutableStateOf(false)
}
