/*
 * Suspending identity function that returns the flag unchanged and never suspends.
 */
package org.melmevik.oneconfig.internal.ui.hud.screens

internal suspend fun booleanPassThrough(flag: Boolean): Boolean = flag
