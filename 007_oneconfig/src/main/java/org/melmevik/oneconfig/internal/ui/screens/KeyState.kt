package org.melmevik.oneconfig.internal.ui.screens

/** How a key stands on the board. */
internal enum class KeyState { Unbound, Bound, Conflict, Unavailable }
