/*
 * Draws one row of a lazy sidebar list. The row's index selects a (mod id, label, count) triple,
 * which is drawn as a SidebarEntry with a selected flag and a click handler that reports the row's
 * mod id. Change flags for scope and index are gathered into a bitmask, and the body is skipped
 * when that mask shows neither changed. The click handler is kept in the composer's remembered
 * slot across recompositions.
 */
package org.melmevik.oneconfig.internal.ui.hud.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

private class SidebarItemContent(
    private val items: List<Triple<String?, String, Int>>,
    private val filter: LibraryFilter,
    private val activeModId: String?,
    private val otherSelected: Boolean,
    private val onMod: (String?) -> kotlin.Unit
) : Function4<LazyItemScope, Int, Composer, Int, kotlin.Unit> {
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int
    ) {
        sourceInformation(composer, "CN(it)179@8971L22:LazyDsl.kt#428nma")
        var dirty = changed
        // The caller's flags for scope (mask 6) are kept when present. Otherwise, 4 is set if the
        // composer sees a change and 2 if it does not; index uses 32 and 16 in the same way.
        if (changed and 6 == 0) {
            dirty = dirty or if (composer.changed(scope)) 4 else 2
        }
        if (changed and 48 == 0) {
            dirty = dirty or if (composer.changed(index)) 32 else 16
        }
        // The body runs unless the masked bits equal 146. That value is only reachable when scope
        // and index were marked unchanged with 2 and 16.
        if (composer.shouldExecute(dirty and 147 != 146, dirty and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    802480018,
                    dirty,
                    -1,
                    "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:179)"
                )
            }
            val (modId, label, count) = items[index]
            composer.startReplaceGroup(-1719612723)
            sourceInformation(composer, "C*458@20607L16,458@20550L73:HudIsland.kt#ufxrr5")
            // A row is selected only under the All filter when its mod id equals the active one.
            // The null-id row also needs otherSelected, so a null id with a null active id and
            // otherSelected false stays unselected.
            val selected = filter === LibraryFilter.All && activeModId == modId && (modId !== null || otherSelected)
            sourceInformationMarkerStart(composer, 221628618, "CC(remember):HudIsland.kt#9igjgp")
            // Reuse the remembered click handler unless onMod or modId changed
            val invalid = composer.changed(onMod) or composer.changed(modId)
            val cached = composer.rememberedValue()
            val onClick = if (!invalid && cached !== Composer.Empty) {
                cached as () -> kotlin.Unit
            } else {
                SidebarModClick(onMod, modId).also { composer.updateRememberedValue(it) }
            }
            sourceInformationMarkerEnd(composer)
            // Passing the remembered handler gives the entry the same lambda instance while onMod
            // and modId are unchanged.
            SidebarEntry(null, label, count, selected, modId, onClick, composer, 6, 0)
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }
}
