package org.melmevik.oneconfig.api.hud.v1

/**
 * The built-in fonts a [Hud]'s text can use. A custom family ([Hud.fontFamily]) takes precedence over these.
 */
enum class Font {
    /** The game's own font. */
    Minecraft,

    /** The Poppins face of the design kit. */
    Poppins,
}
