package org.melmevik.oneconfig.internal.ui.hud.screens

/** Suspending predicate that inverts the flag. */
internal val studioBooleanNegation: suspend (Boolean) -> Boolean = { !it }
