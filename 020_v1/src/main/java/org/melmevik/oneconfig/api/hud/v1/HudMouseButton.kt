package org.melmevik.oneconfig.api.hud.v1

/**
 * A mouse button a HUD click region answers to. The ordinal is the button's bit in a region's button mask and
 * follows the game's numbering (0 left, 1 right, 2 middle).
 */
enum class HudMouseButton {
    Left,
    Right,
    Middle,
}
