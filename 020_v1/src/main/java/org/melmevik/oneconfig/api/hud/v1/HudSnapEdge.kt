package org.melmevik.oneconfig.api.hud.v1

/**
 * Which part of a screen axis a HUD module snaps to.
 */
enum class HudSnapEdge {
  /** No snapping on this axis. */
  None,

  /** Start of the axis (fraction `0`). */
  Start,

  /** Center of the axis (fraction `0.5`). */
  Center,

  /** End of the axis (fraction `1`). */
  End;

  /** Logical 0..1 position on the axis; null for [None]. */
  internal val fraction: Float?
    get() = when (this) {
      // Callers must treat null as no snap position on this axis.
      None -> null
      Start -> 0f
      Center -> 0.5f
      End -> 1f
    }
}
