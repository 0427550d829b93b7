package org.melmevik.oneconfig.internal.ui.hud.screens

/** Whether a value read from one HUD is the same as [other], read from another (the shared settings' test). */
internal fun Any?.sameValue(other: Any?): Boolean = this == other
