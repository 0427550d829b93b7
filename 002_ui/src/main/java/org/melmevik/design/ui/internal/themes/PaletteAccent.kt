package org.melmevik.design.ui.internal.themes

import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.graphics.Color
import org.melmevik.design.ui.host.DesignUi

/**
 * Per-palette accent choice. Groups without a stored choice sit at [RECOMMENDED] and follow their default accent.
 */
object PaletteAccent {
    @JvmField
    val RECOMMENDED = -2
    @JvmField
    val PLAYER = -1

    private val choices: SnapshotStateMap<String, Int> = mutableStateMapOf<String, Int>()

    fun choice(group: String): Int = choices[group] ?: RECOMMENDED

    fun set(group: String, value: Int) {
        // RECOMMENDED is stored as an absent key, so encode never writes it.
        if (value == RECOMMENDED) choices.remove(group) else choices[group] = value
    }

    @JvmStatic
    fun encode(): String = choices.entries.joinToString(",") { (group, v) -> "$group=$v" }

    /** Loads [encoded] and re-shows the active theme so the choices apply. */
    @JvmStatic
    fun load(encoded: String) {
        // Unchanged input returns early, so the theme is not re-shown.
        if (encoded == encode()) return
        val parsed = HashMap<String, Int>()
        encoded.split(',').forEach { entry ->
            val group = entry.substringBefore('=', "")
            // Entries without a group or an integer value are dropped; an empty string clears
            // every choice.
            val value = entry.substringAfter('=', "").toIntOrNull()
            if (group.isNotEmpty() && value != null) parsed[group] = value
        }
        // Edit the map in place and write only changed values, so observers see just real changes.
        choices.keys.retainAll(parsed.keys)
        parsed.forEach { (g, v) -> if (choices[g] != v) choices[g] = v }

        val host = DesignUi.host
        host.activeTheme?.let { host.themeShown(it) }
    }

    /** The accent [info] follows now; null for [PLAYER]. */
    fun resolve(info: PaletteInfo): Color? = when (val c = choice(info.group)) {
        RECOMMENDED -> info.accents.getOrNull(info.defaultAccent)?.color
        PLAYER -> null
        else -> info.accents.getOrNull(c)?.color ?: info.accents.getOrNull(info.defaultAccent)?.color
    }
}
