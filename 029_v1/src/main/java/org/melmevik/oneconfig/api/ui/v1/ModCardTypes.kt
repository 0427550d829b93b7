package org.melmevik.oneconfig.api.ui.v1

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.Snapshot
import org.melmevik.oneconfig.api.ui.v1.internal.modIdKeys
import org.melmevik.oneconfig.api.ui.v1.internal.normaliseModId
import java.util.concurrent.ConcurrentHashMap

/**
 * Which [ModCardType] each mod card belongs to. The mods page groups its cards by type, under one
 * collapsible header per type (highest [ModCardType.priority] first); cards without a type come first,
 * without a header. [revision] changes with every assignment, so the page regroups.
 */
@ExperimentalOneConfigUiApi
object ModCardTypes {
    private val types = ConcurrentHashMap<String, ModCardType>()

    @JvmStatic
    var revision: Int by mutableIntStateOf(0)
        private set

    /** Puts the card of [modId] under [type], replacing its previous type. */
    @JvmStatic
    fun register(modId: String, type: ModCardType) {
        types[normaliseModId(modId)] = type
        Snapshot.global { revision++ }
    }

    /** Takes the card of [modId] out of its type. Returns `true` if it had one. */
    @JvmStatic
    fun unregister(modId: String): Boolean {
        val removed = types.remove(normaliseModId(modId)) != null
        if (removed) Snapshot.global { revision++ }
        return removed
    }

    /** The type of the card of [modId] (looked up like [ModToggles.toggleFor]), or null. */
    @JvmStatic
    fun typeOf(modId: String): ModCardType? = modIdKeys(modId).firstNotNullOfOrNull { types[it] }
}
