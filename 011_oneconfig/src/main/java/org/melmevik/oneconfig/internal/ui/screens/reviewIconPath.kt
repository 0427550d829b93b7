package org.melmevik.oneconfig.internal.ui.screens

/**
 * Any exception from the icon supplier yields null instead of propagating.
 */
private fun reviewIconPath(icon: () -> String?): String? = runCatching(icon).getOrNull()
