package org.melmevik.oneconfig.internal.ui.hud.screens

/** Passes the value through unchanged. */
private fun identityBoolean(it: Boolean): Boolean {
    return it
}
