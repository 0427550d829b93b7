package org.melmevik.oneconfig.api.ui.v1.components

import androidx.compose.ui.graphics.ImageBitmap
import kotlin.jvm.JvmStatic
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi
import org.melmevik.oneconfig.api.ui.v1.internal.playerHeadBridge
import java.util.UUID

/**
 * Imperative (non-composable) access to player head faces, for callers that want the
 * [ImageBitmap] rather than a composable. Both calls delegate to the registered
 * [org.melmevik.oneconfig.api.ui.v1.internal.OneConfigUIPlayerHeadBridge] and are null when no
 * bridge is registered, the bridge has no face, or the lookup throws.
 */
@ExperimentalOneConfigUiApi
object PlayerHeads {

    /** The player's face from the bridge, or null if unavailable. */
    @JvmStatic
    fun face(id: UUID): ImageBitmap? = runCatching { playerHeadBridge()?.face(id) }.getOrNull()

    /** The bridge's default face for the player, or null if unavailable. */
    @JvmStatic
    fun defaultFace(id: UUID): ImageBitmap? = runCatching { playerHeadBridge()?.defaultFace(id) }.getOrNull()
}
