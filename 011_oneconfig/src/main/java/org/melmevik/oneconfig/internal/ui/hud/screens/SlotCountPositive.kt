/*
 * Suspending check that returns true only for slot counts above zero.
 */
package org.melmevik.oneconfig.internal.ui.hud.screens

internal suspend fun slotCountPositive(count: Int): Boolean = count > 0
