/*
 * Reports, after dragging stops, whether any merged HUD is missing from the remembered set,
 * comparing by identity.
 */
package org.melmevik.oneconfig.internal.ui.hud.screens

import kotlin.jvm.internal.Ref
import org.melmevik.oneconfig.api.hud.v1.Hud

internal suspend fun mergedHudCheck(
    stillMerged: Ref.ObjectRef<List<Hud>>,
    value: Pair<Boolean, List<Hud>>,
): Boolean {
    val (dragging, merged) = value
    // Pruned during drags too, so a HUD that leaves and rejoins counts as new.
    stillMerged.element = stillMerged.element.filter { hud -> merged.any { it === hud } }
    if (dragging) return false
    return merged.any { hud -> stillMerged.element.none { it === hud } }
}
