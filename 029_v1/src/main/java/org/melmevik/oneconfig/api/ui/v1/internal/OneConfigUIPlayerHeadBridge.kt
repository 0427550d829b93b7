package org.melmevik.oneconfig.api.ui.v1.internal

import java.util.UUID
import org.melmevik.compose.render.PolyBitmap
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi
import org.melmevik.oneconfig.api.ui.v1.InternalOneConfigUiApi
import org.melmevik.oneconfig.api.ui.v1.components.PlayerSkinLayers
import org.melmevik.oneconfig.api.ui.v1.components.PlayerSkinLayersResult

/**
 * Access to player lookup and player head rendering.
 *
 * Implementations are discovered through [java.util.ServiceLoader].
 */
@ExperimentalOneConfigUiApi
@InternalOneConfigUiApi
interface OneConfigUIPlayerHeadBridge {
    /** Revision counter of the bridge's lookup state. */
    val revision: Int

    /** Returns the face image for a profile, or null when none is available. */
    fun head(id: UUID?): PolyBitmap?

    /** Returns the default face image for [id], or null when none is available. */
    fun defaultHead(id: UUID): PolyBitmap?

    /** Returns the local player's UUID. */
    fun localPlayerId(): UUID?

    /** Returns the local player's name. */
    fun localPlayerName(): String?

    /** Returns the skin texture identifier for [id], if available. */
    fun skinTexture(id: UUID): String?

    /** Returns the skin layers for a profile. */
    fun skinLayers(id: UUID): PlayerSkinLayers?

    /** Returns the skin layers for an explicit texture. */
    fun skinLayers(texture: String): PlayerSkinLayersResult
}
