package org.melmevik.oneconfig.internal.ui.hud.screens

/** A snap guide line for the rendered result: an alignment the card actually matches. */
class HudSnapGuide(
  /** True for a vertical line (spans y), false for a horizontal line (spans x). */
  val vertical: Boolean,
  val position: Float,
  val start: Float,
  val end: Float,
)
