@file:JvmName("PolyFocusRingKt")

package org.melmevik.design.ui.host

/**
 * An element's ring path radius: one fixed distance, [offset], outside its own path — "concentric" in
 * that both paths keep the same distance as their corners round off. Derived from the element's radius
 * rather than the ring's. A square element (radius 0) stays square.
 *
 * @param radius the element's corner radius, dp
 * @param offset ring offset outside the element edge ([PolyFocusRing.offset])
 * @return the path radius, dp
 */
internal fun concentricRadius(
    radius: Float,
    offset: Float,
): Float = if (radius > 0f) radius + offset else 0f
