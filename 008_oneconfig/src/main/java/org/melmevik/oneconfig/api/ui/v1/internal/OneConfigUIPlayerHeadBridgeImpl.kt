package org.melmevik.oneconfig.api.ui.v1.internal

import java.util.UUID
import java.util.WeakHashMap
import net.minecraft.client.Minecraft
import net.minecraft.resources.Identifier
import org.melmevik.compose.minecraft.mc.McPlayerFaces
import org.melmevik.compose.minecraft.mc.McSkinLayers
import org.melmevik.compose.minecraft.mc.McSkinLayersResult
import org.melmevik.compose.render.PolyBitmap
import org.melmevik.oneconfig.api.ui.v1.components.PlayerSkinLayers
import org.melmevik.oneconfig.api.ui.v1.components.PlayerSkinLayersResult

/**
 * Bridges player head and skin queries to McPlayerFaces. It adapts compose-side layer records to
 * the OneConfig API types.
 */
class OneConfigUIPlayerHeadBridgeImpl : OneConfigUIPlayerHeadBridge {
    /**
     * Wraps each shared [McSkinLayers] record in one [PlayerSkinLayers] for the lifetime of the source, so the same
     * source layers always map to the same wrapper instance.
     */
    private val wrapped = WeakHashMap<McSkinLayers, PlayerSkinLayers>()
    override val revision: Int get() = McPlayerFaces.getRevision()

    override fun head(id: UUID?): PolyBitmap? = McPlayerFaces.face(id)

    override fun defaultHead(id: UUID): PolyBitmap? = McPlayerFaces.defaultLayers(id)?.flattened

    override fun localPlayerId(): UUID? = McPlayerFaces.localPlayerId()

    /**
     * Returns null instead of throwing when the client or its user is not available.
     */
    override fun localPlayerName(): String? = runCatching { Minecraft.getInstance().user.name }.getOrNull()

    /**
     * Null when there is no resolvable skin location, or when resolving it throws.
     */
    override fun skinTexture(id: UUID): String? = runCatching { clientSkinLocation(id) }.getOrNull()?.toString()

    override fun skinLayers(id: UUID): PlayerSkinLayers? {
        val texture = skinTexture(id) ?: return null
        val loaded = McPlayerFaces.layers(id) ?: return null
        // The cached layers may belong to a texture the player no longer wears, so only hand them out when they
        // match the skin just resolved.
        return if (loaded.texture == texture) loaded.wrap() else null
    }

    override fun skinLayers(texture: String): PlayerSkinLayersResult =
        when (val result = McPlayerFaces.layers(texture)) {
            is McSkinLayersResult.Loaded -> PlayerSkinLayersResult.Loaded(result.layers.wrap())
            McSkinLayersResult.Pending -> PlayerSkinLayersResult.Pending
            // Each loading state maps one-to-one onto the API result.
            McSkinLayersResult.Unreadable -> PlayerSkinLayersResult.Unreadable
        }

    /**
     * Locked because WeakHashMap is not thread-safe and skin lookups may arrive from several
     * threads.
     */
    private fun McSkinLayers.wrap(): PlayerSkinLayers = synchronized(wrapped) {
        wrapped.getOrPut(this) { PlayerSkinLayers(texture, face, hat) }
    }

    private fun clientSkinLocation(id: UUID): Identifier? {
        val minecraft = Minecraft.getInstance()
        val localPlayer = minecraft.player
        // The local player's own skin is preferred. If it is null, this falls through to the
        // connection's player info.
        if (localPlayer != null && localPlayer.uuid == id) {
            localPlayer.skin?.let { return it.body().texturePath() }
        }
        return minecraft.connection?.getPlayerInfo(id)?.skin?.body()?.texturePath()
    }
}
