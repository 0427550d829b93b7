package org.melmevik.oneconfig.internal.ui.hud.screens

import kotlin.jvm.internal.Ref

import org.melmevik.oneconfig.api.hud.v1.Hud

/**
 * Keeps in [stillMerged] only the HUDs that are still merged, then reports whether, while no drag is
 * in progress, some merged HUD is not yet in [stillMerged].
 */
internal fun studioMergedFilter(stillMerged: Ref.ObjectRef<List<Hud>>): suspend (Pair<Boolean, List<Hud>>) -> Boolean =
    { (dragging, merged) ->
        stillMerged.element = stillMerged.element.filter { hud -> merged.any { it === hud } }
        !dragging && merged.any { hud -> stillMerged.element.none { it === hud } }
    }
