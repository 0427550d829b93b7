package org.melmevik.oneconfig.api.hud.v1

import androidx.compose.runtime.Composable
import net.minecraft.client.gui.GuiGraphicsExtractor
import org.jetbrains.annotations.ApiStatus

/**
 * A legacy HUD that draws directly into a Minecraft GUI graphics context instead of through Compose content.
 */
@ApiStatus.Obsolete(since = "1.0.0")
abstract class LegacyHud(
    id: String,
    title: String,
    category: Category
) : Hud(id, title, category), LegacyHudMarker {
    /** The width of the HUD. */
    abstract val width: Float
    /** The height of the HUD. */
    abstract val height: Float

    /** Draws the HUD into the Minecraft GUI graphics context. */
    abstract fun render(mcCtx: GuiGraphicsExtractor)

    /** The HUD's [width] and [height] as a pair. */
    override fun minimumSize() = width to height

    /** Draws nothing; legacy HUDs draw through [render]. */
    @Composable
    override fun Content() {}

    /**
     * Kotlin requires a qualified super when more than one supertype supplies this member, so this
     * explicitly takes the LegacyHudMarker value rather than Hud's.
     */
    override val supportsScale get() = super<LegacyHudMarker>.supportsScale
}
