// Replaces the render library org.melmevik.compose (not in the tree, not served): players' faces read from their
// skin textures in the game. The stand-in game has no players, skins or skin textures, so nothing is found
// (a texture reads as unreadable); McSkinLayers flattens loaded layers for callers that have them.
package org.melmevik.compose.minecraft.mc

import java.util.UUID
import org.melmevik.compose.render.PolyBitmap

/** A skin's face layers: [face] (8x8 base) and [hat] (its overlay), read from [texture]. */
class McSkinLayers(val texture: String, val face: PolyBitmap, val hat: PolyBitmap) {
    /** [hat] drawn over [face] (source-over), as the game shows a head. */
    val flattened: PolyBitmap by lazy {
        val out = face.pixels.copyOf()
        val w = minOf(face.width, hat.width)
        val h = minOf(face.height, hat.height)
        for (y in 0 until h) for (x in 0 until w) {
            val o = (y * face.width + x) * 4
            val s = (y * hat.width + x) * 4
            val a = hat.pixels[s + 3].toInt() and 0xFF
            if (a == 0) continue
            for (c in 0..2) {
                val top = hat.pixels[s + c].toInt() and 0xFF
                val base = out[o + c].toInt() and 0xFF
                out[o + c] = ((top * a + base * (255 - a)) / 255).toByte()
            }
            out[o + 3] = maxOf(out[o + 3].toInt() and 0xFF, a).toByte()
        }
        PolyBitmap(face.width, face.height, out)
    }
}

sealed class McSkinLayersResult {
    class Loaded(val layers: McSkinLayers) : McSkinLayersResult()

    object Pending : McSkinLayersResult()

    object Unreadable : McSkinLayersResult()
}

object McPlayerFaces {
    /** Bumped whenever a face or layers become available. */
    @JvmStatic
    fun getRevision(): Int = 0

    /** The face of player [id], once its skin is loaded; null until then. */
    @JvmStatic
    fun face(id: UUID?): PolyBitmap? = null

    /** The face layers of the game's default skin for [id]; null when the game's default skins aren't there. */
    @JvmStatic
    fun defaultLayers(id: UUID): McSkinLayers? = null

    /** The local player's id; null without a logged-in player. */
    @JvmStatic
    fun localPlayerId(): UUID? = null

    /** The loaded face layers of player [id], or null. */
    @JvmStatic
    fun layers(id: UUID): McSkinLayers? = null

    /** The face layers of the skin texture at game texture location [texture]. */
    @JvmStatic
    fun layers(texture: String): McSkinLayersResult = McSkinLayersResult.Unreadable
}
