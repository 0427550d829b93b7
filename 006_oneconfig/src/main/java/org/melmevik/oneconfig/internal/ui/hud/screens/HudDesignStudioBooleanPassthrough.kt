package org.melmevik.oneconfig.internal.ui.hud.screens

/** Suspending predicate that passes the flag through unchanged. */
internal val studioBooleanPassthrough: suspend (Boolean) -> Boolean = { it }
