package org.melmevik.oneconfig.internal.ui.hud.screens

/** An alignment reference line: a position plus the span it runs across, and which alignments it
 *  actually offers (a padding line only snaps a card's start or end, never its centre). */
internal class HudSnapLine(
  val position: Float,
  val spanStart: Float,
  val spanEnd: Float,
  val start: Boolean = true,
  val center: Boolean = true,
  val end: Boolean = true,
)
