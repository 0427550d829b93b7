/*
 * Returns its Boolean argument unchanged, so true gives true.
 */
package org.melmevik.oneconfig.internal.ui.hud.screens

internal fun passThroughBoolean(flag: Boolean): Boolean = flag
