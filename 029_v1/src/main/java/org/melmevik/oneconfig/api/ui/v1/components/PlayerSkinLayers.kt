package org.melmevik.oneconfig.api.ui.v1.components

import org.melmevik.compose.render.PolyBitmap
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi
import org.melmevik.oneconfig.api.ui.v1.InternalOneConfigUiApi

/**
 * **Moved to PolyCompose.** Kept as a deprecated shim; prefer
 * [org.melmevik.compose.minecraft.mc.McPlayerFaces.layers].
 */
@Deprecated(
    "Moved to McPlayerFaces in PolyCompose",
    ReplaceWith("McSkinLayers", imports = ["org.melmevik.compose.minecraft.mc.McSkinLayers"]),
)
/**
 * Only internal code may construct this, so instances come from lookups such as
 * PlayerHeads.skinLayers.
 */
@ExperimentalOneConfigUiApi
class PlayerSkinLayers @InternalOneConfigUiApi constructor(
    /** The skin texture. */
    val texture: String,
    /** The face layer. */
    val face: PolyBitmap,
    /** The hat overlay layer. */
    val hat: PolyBitmap,
) {
    /**
     * Read from the face layer's width; the hat layer is not consulted.
     */
    val size: Int get() = face.width
}
