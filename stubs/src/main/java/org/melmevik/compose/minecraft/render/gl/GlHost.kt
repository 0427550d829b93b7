// Replaces the render library org.melmevik.compose (not in the tree, not served): how the library draws into the
// game's frame. The stand-in game draws with Skia and has no vanilla GL pipeline, so backdrop glass is available.
package org.melmevik.compose.minecraft.render.gl

object GlHost {
    /** True when the library must draw through the game's own GUI pipeline (no backdrop glass). */
    @JvmField
    var vanillaPipeline: Boolean = false
}
