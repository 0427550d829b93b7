package org.melmevik.oneconfig.internal.ui.hud.screens

import kotlin.jvm.internal.Ref
import org.melmevik.oneconfig.api.hud.v1.Hud

// Prunes [stillMerged] down to the HUDs that are still in the merged list.
// Returns true once dragging has stopped and the merged list holds a HUD that isn't among them.
internal fun filterStillMerged(
	stillMerged: Ref.ObjectRef<List<Hud>>,
	pair: Pair<Boolean, List<Hud>>,
): Boolean {
	val (dragging, merged) = pair
	// Matching is by identity (===), so an equal but distinct HUD counts as new.
	stillMerged.element = stillMerged.element.filter { group -> merged.any { it === group } }
	// An empty merged list always returns false, as does any call while dragging.
	return !dragging && merged.any { group -> stillMerged.element.none { it === group } }
}
