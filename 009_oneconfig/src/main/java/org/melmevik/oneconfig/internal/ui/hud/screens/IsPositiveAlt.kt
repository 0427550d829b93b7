/*
 * True only for counts above zero, so 1 gives true, 0 false.
 */
package org.melmevik.oneconfig.internal.ui.hud.screens

internal fun isPositiveCountAlt(count: Int): Boolean = count > 0
