package org.melmevik.oneconfig.internal.ui.hud

import androidx.compose.runtime.mutableStateMapOf
import org.melmevik.design.ui.theme.FontFace
import org.melmevik.design.ui.theme.FontSlot
import org.melmevik.design.ui.theme.FontSlotSpec
import org.melmevik.oneconfig.internal.ui.themes.UiFonts
import java.util.concurrent.ConcurrentHashMap

/**
 * Resolves a HUD's custom `fontFamily` name to a loaded face for the requested weight and style,
 * picked by [pickHudFace].
 *
 * A family is the set of faces the shared [UiFonts] loader produces for the `Sans` slot when given
 * that family name. Loading is asynchronous on [UiFonts]'s background executor and keyed by
 * [UiFonts]'s revision. [resolve] serves the renderer ([org.melmevik.oneconfig.api.hud.v1.internal.HudFontResolver]);
 * [face] and [missing] serve the UI. `entries` is an observable map, so reading it inside
 * composition or layout re-runs once faces arrive.
 */
object HudCustomFonts {

    // The load result of a family, tagged with the revision it was requested at.
    private sealed class Entry(val revision: Long)

    // The faces the loader produced for the family's `Sans` slot.
    private class Ready(val faces: List<FontFace>, revision: Long) : Entry(revision)

    // The loader produced no faces for the family, or loading failed.
    private class Missing(revision: Long) : Entry(revision)

    /**
     * Written only from the UI executor. An entry tagged with an older revision stays here until a
     * reload replaces it.
     */
    private val entries = mutableStateMapOf<String, Entry>()

    // Families currently queued for loading, so each is requested at most once at a time.
    private val loading: MutableSet<String> = ConcurrentHashMap.newKeySet()

    /** Clears all loaded and pending families. */
    internal fun reset() {
        entries.clear()
        loading.clear()
    }

    /**
     * The current load state of [family], or `null` for an empty family or one still loading.
     * Requests a background load when there is no entry for the current revision.
     */
    private fun entry(family: String): Entry? {
        // An empty family means no custom font, so nothing is ever loaded for it.
        if (family.isEmpty()) return null
        val cached = entries[family]
        if (cached != null && cached.revision == UiFonts.revision) return cached
        request(family)
        // A stale entry is still returned here while its reload runs, so the old faces stay in use
        // until the new ones arrive.
        return entries[family]
    }

    // Queues the loading of [family] on the shared background executor (deduplicated) and stores the
    // result on the UI executor.
    private fun request(family: String) {
        // add returns false when the family is already queued, so concurrent callers start only
        // one load.
        if (!loading.add(family)) return
        // Captured before loading, so a result that finishes after a revision change is tagged
        // stale and requested again.
        val revision = UiFonts.revision
        UiFonts.background.execute {
            val faces = try {
                // A single-slot load through the shared loader, serialized on the shared lock;
                // only the faces of the `Sans` slot are kept.
                val families = synchronized(UiFonts.work) {
                    UiFonts.loader.load(emptyMap(), mapOf(FontSlot.Sans to FontSlotSpec(family)))
                }
                families.slots[FontSlot.Sans]?.faces.orEmpty()
            } catch (e: RuntimeException) {
                emptyList() // a failed load counts as missing
            }
            UiFonts.ui.execute {
                loading.remove(family)
                // An empty face list is stored as Missing, so missing() becomes true instead of
                // staying false forever.
                entries[family] = if (faces.isEmpty()) Missing(revision) else Ready(faces, revision)
            }
        }
    }

    /**
     * The face key for [family] at ([weight], [italic]), or `null` when the family is empty, still
     * loading, or has no faces. Starts loading [family] in the background if needed.
     */
    fun resolve(family: String, weight: Int, italic: Boolean): String? =
        face(family, weight, italic)?.key

    /** The face for [family] at ([weight], [italic]), or `null` when none is available yet. */
    fun face(family: String, weight: Int, italic: Boolean): FontFace? =
        (entry(family) as? Ready)?.let { pickHudFace(it.faces, weight, italic) }

    /** Whether [family] loaded no faces. False while still loading. */
    fun missing(family: String): Boolean = entry(family) is Missing
}
