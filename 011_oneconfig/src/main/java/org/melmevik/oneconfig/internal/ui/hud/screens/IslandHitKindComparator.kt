/*
 * Orders island hit kinds by enum declaration order, with earlier-declared kinds first.
 */
package org.melmevik.oneconfig.internal.ui.hud.screens

private class IslandHitKindComparator : Comparator<IslandHitKind> {
    override fun compare(a: IslandHitKind, b: IslandHitKind) = compareValues(a.ordinal, b.ordinal)
}
