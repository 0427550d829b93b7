package org.melmevik.oneconfig.api.hud.v1.internal

/** Resolves a font family to a registered font key for a given weight/italic, or null if none matches. */
fun interface HudFontResolver {
    /**
     * As a fun interface, a lambda with this signature can implement it.
     */
    fun resolve(family: String, weight: Int, italic: Boolean): String?
}
