package org.melmevik.oneconfig.internal.ui.themes

import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.ui.graphics.Color

/**
 * Store of the accent a user picked for each palette-editable settings group, keyed by group.
 *
 * [encode]/[load] round-trip it through a single string.
 *
 * Default = recommended (its color set's own accent).
 */
object PaletteAccent {
    /** Accent index meaning "follow the player's own accent". */
    const val PLAYER = -1

    /** Accent index meaning "use this color set's recommended accent". */
    const val RECOMMENDED = -2

    /**
     * A Compose state map, so readers of choice recompose when an entry changes.
     */
    private val choices = mutableStateMapOf<String, Int>()

    /** The chosen accent index for [group] — [RECOMMENDED], [PLAYER], or an accent index. */
    fun choice(group: String): Int = choices[group] ?: RECOMMENDED

    fun set(group: String, value: Int) {
        // RECOMMENDED is never stored, so a reset group encodes the same as one that was never
        // set.
        if (value == RECOMMENDED) choices.remove(group) else choices[group] = value
    }

    /**
     * Serialize for persistence: `"group=index,group=index"` — only the stored entries, so a store
     * without any choices encodes as an empty string.
     */
    @JvmStatic
    fun encode(): String = choices.entries.joinToString(",") { "${it.key}=${it.value}" }

    /**
     * Replace this store's contents with [encoded] (the [encode] format; malformed entries are
     * skipped), then sync the active theme's notification theme.
     *
     * This is a no-op when [encoded] is already exactly what [encode] would produce right now.
     */
    @JvmStatic
    fun load(encoded: String) {
        // The early return also skips the notification sync below.
        if (encoded == encode()) return
        val parsed = HashMap<String, Int>()
        for (part in encoded.split(',')) {
            // Parts without '=' or with a non-integer index are dropped, so an empty string clears
            // the store; a repeated group keeps its last index.
            val group = part.substringBefore('=', "")
            val index = part.substringAfter('=', "").toIntOrNull()
            if (group.isNotEmpty() && index != null) parsed[group] = index
        }
        // Full replace, not incremental: a group present in the old map but absent from the new
        // encoded string must reset to the default, not silently keep its stale value.
        choices.keys.retainAll(parsed.keys)
        // Writing only changed entries avoids state-change notifications for values that are
        // already equal.
        for ((group, index) in parsed) if (choices[group] as? Int != index) choices[group] = index
        // The sync happens only when a theme is active.
        ThemeRegistry.activeTheme?.let(::syncNotificationTheme)
    }

    /**
     * The accent colour [info]'s group resolves to: the chosen accent, or the group's default accent
     * when the choice is [RECOMMENDED] or out of range (null if that is out of range too).
     *
     * Returns null when the user picked [PLAYER].
     */
    fun resolve(info: PaletteInfo): Color? = when (val c = choice(info.group)) {
        RECOMMENDED -> info.accents.getOrNull(info.defaultAccent)?.color
        PLAYER -> null
        else -> info.accents.getOrNull(c)?.color ?: info.accents.getOrNull(info.defaultAccent)?.color
    }
}
