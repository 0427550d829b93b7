package org.melmevik.oneconfig.internal.ui.hud.screens

// Which kind of input started the current move.
private enum class MoveSource { Stick, Nudge, Resize }
