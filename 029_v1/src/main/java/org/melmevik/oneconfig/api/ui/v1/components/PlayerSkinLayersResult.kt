/*
 * Models a skin layer lookup as three sealed cases: layers found, still pending, or unreadable.
 */
package org.melmevik.oneconfig.api.ui.v1.components

import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi

/** Result of a skin layer lookup. */
@Deprecated(
    "Moved to McPlayerFaces in PolyCompose",
    ReplaceWith("McSkinLayersResult", imports = ["org.melmevik.compose.minecraft.mc.McSkinLayersResult"]),
)
@ExperimentalOneConfigUiApi
sealed interface PlayerSkinLayersResult {
    class Loaded(val layers: PlayerSkinLayers) : PlayerSkinLayersResult
    data object Pending : PlayerSkinLayersResult
    /**
     * PlayerHeads.skinLayers(texture) also returns this when the bridge is absent or throws.
     */
    data object Unreadable : PlayerSkinLayersResult
}
