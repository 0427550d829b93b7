/*
 * Serves player face bitmaps and skin data through static functions, most kept only as deprecated
 * forwards. Image-returning functions get a bitmap from head or defaultHead and convert it with
 * image, with each step behind a safe call so a null anywhere yields null. Functions that reach
 * playerHeadBridge directly wrap the call in runCatching, so a missing bridge and a thrown
 * exception both end as null, or as Unreadable for the texture lookup. The object holds no fields
 * of its own, so calls need no order.
 */
package org.melmevik.oneconfig.api.ui.v1.components

import androidx.compose.ui.graphics.ImageBitmap
import java.util.UUID
import kotlin.jvm.JvmStatic
import org.melmevik.compose.render.PolyBitmap
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi
import org.melmevik.oneconfig.api.ui.v1.internal.playerHeadBridge

/**
 * **Moved to PolyCompose.** Kept as deprecated shims; prefer
 * [org.melmevik.compose.minecraft.mc.McPlayerFaces].
 */
@ExperimentalOneConfigUiApi
object PlayerHeads {

    /**
     * The ?.let chain skips image when head returns null, so no conversion runs on a failed
     * lookup.
     */
    @Deprecated(
        "Moved to McPlayerFaces in PolyCompose",
        ReplaceWith(
            expression = "McPlayerFaces.face(id)?.asComposeImageBitmap()",
            imports = [
                "org.melmevik.compose.minecraft.mc.McPlayerFaces",
                "org.melmevik.compose.backend.asComposeImageBitmap",
            ],
        ),
    )
    @JvmStatic
    fun face(id: UUID): ImageBitmap? = head(id)?.let(::image)

    @Deprecated(
        "Moved to McPlayerFaces in PolyCompose",
        ReplaceWith(
            expression = "McPlayerFaces.defaultLayers(id)?.flattened?.asComposeImageBitmap()",
            imports = [
                "org.melmevik.compose.minecraft.mc.McPlayerFaces",
                "org.melmevik.compose.backend.asComposeImageBitmap",
            ],
        ),
    )
    @JvmStatic
    fun defaultFace(id: UUID): ImageBitmap? = defaultHead(id)?.let(::image)

    /**
     * Returns the same bitmap that defaultFace converts, but leaves it unconverted as a
     * PolyBitmap.
     */
    @Deprecated(
        "Moved to McPlayerFaces in PolyCompose",
        ReplaceWith("McPlayerFaces.defaultLayers(id)?.flattened", "org.melmevik.compose.minecraft.mc.McPlayerFaces"),
    )
    @JvmStatic
    fun defaultBitmap(id: UUID): PolyBitmap? = defaultHead(id)

    /**
     * A null playerId returns null at once, without calling head.
     */
    @Deprecated(
        "Moved to McPlayerFaces in PolyCompose",
        ReplaceWith("playerId?.let { McPlayerFaces.face(it) }", "org.melmevik.compose.minecraft.mc.McPlayerFaces"),
    )
    @JvmStatic
    @ExperimentalOneConfigUiApi
    fun bitmap(playerId: UUID?): PolyBitmap? =
        playerId?.let(::head)

    @Deprecated(
        "Moved to McPlayerFaces in PolyCompose",
        ReplaceWith(
            expression = "McPlayerFaces.face(id)?.asComposeImageBitmap()",
            imports = [
                "org.melmevik.compose.minecraft.mc.McPlayerFaces",
                "org.melmevik.compose.backend.asComposeImageBitmap",
            ],
        ),
    )
    @JvmStatic
    @ExperimentalOneConfigUiApi
    @Suppress("UNUSED_PARAMETER")
    fun face(id: UUID, preferLoadedSkin: Boolean): ImageBitmap? = head(id)?.let(::image)

    @Deprecated(
        "Moved to McPlayerFaces in PolyCompose",
        ReplaceWith("playerId?.let { McPlayerFaces.face(it) }", "org.melmevik.compose.minecraft.mc.McPlayerFaces"),
    )
    @JvmStatic
    @ExperimentalOneConfigUiApi
    fun bitmap(playerId: UUID?, preferLoadedSkin: Boolean): PolyBitmap? =
        playerId?.let(::head)

    @Deprecated(
        "Moved to McPlayerFaces in PolyCompose",
        ReplaceWith("McPlayerFaces.localPlayerId()", "org.melmevik.compose.minecraft.mc.McPlayerFaces"),
    )
    @JvmStatic
    fun localPlayerId(): UUID? = localId()

    /**
     * Not deprecated; getOrNull turns a thrown bridge error into null, the same result as an
     * absent bridge.
     */
    @JvmStatic
    fun localPlayerName(): String? = runCatching { playerHeadBridge()?.localPlayerName() }.getOrNull()

    /**
     * Chains three lookups; a null from localId, head or image ends the chain with null.
     */
    @Deprecated(
        "Moved to McPlayerFaces in PolyCompose",
        ReplaceWith(
            expression = "McPlayerFaces.face(null)?.asComposeImageBitmap()",
            imports = [
                "org.melmevik.compose.minecraft.mc.McPlayerFaces",
                "org.melmevik.compose.backend.asComposeImageBitmap",
            ],
        ),
    )
    @JvmStatic
    fun localFace(): ImageBitmap? = localId()?.let(::head)?.let(::image)

    /**
     * Same failure handling as localPlayerName: no bridge or an exception gives null.
     */
    @JvmStatic
    fun skinTexture(id: UUID): String? = runCatching { playerHeadBridge()?.skinTexture(id) }.getOrNull()

    @Deprecated(
        "Moved to McPlayerFaces in PolyCompose",
        ReplaceWith("McPlayerFaces.layers(id)", "org.melmevik.compose.minecraft.mc.McPlayerFaces"),
    )
    @JvmStatic
    fun skinLayers(id: UUID): PlayerSkinLayers? = runCatching { playerHeadBridge()?.skinLayers(id) }.getOrNull()

    /**
     * A null bridge, a null bridge result and an exception all map to Unreadable, so a caller
     * cannot tell them apart from a texture that could not be read; Pending and Loaded come only
     * from the bridge itself.
     */
    @Deprecated(
        "Moved to McPlayerFaces in PolyCompose",
        ReplaceWith("McPlayerFaces.layers(texture)", "org.melmevik.compose.minecraft.mc.McPlayerFaces"),
    )
    @JvmStatic
    fun skinLayers(texture: String): PlayerSkinLayersResult =
        runCatching { playerHeadBridge()?.skinLayers(texture) }.getOrNull() ?: PlayerSkinLayersResult.Unreadable
}
