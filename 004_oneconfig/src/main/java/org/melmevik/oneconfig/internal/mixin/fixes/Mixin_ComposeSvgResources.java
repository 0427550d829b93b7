/*
 * Replaces Compose desktop SVG loading: the full stream is read into bytes and handed to
 * OversampledSvgPainter along with the density's scale.
 */
package org.melmevik.oneconfig.internal.mixin.fixes;

import androidx.compose.ui.graphics.painter.Painter;
import androidx.compose.ui.unit.Density;

import java.io.IOException;
import java.io.InputStream;

import org.melmevik.oneconfig.internal.ui.components.OversampledSvgPainter;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Overwrite;

/**
 * remap is false because the target is a Compose class, so its name is not run through Minecraft's
 * mappings.
 */
@Mixin(targets = "androidx.compose.ui.res.DesktopSvgResources_desktopKt", remap = false)
public class Mixin_ComposeSvgResources {

    /**
     * @reason Load SVG resources through {@link OversampledSvgPainter}.
     */
    @Overwrite
    public static Painter loadSvgPainter(InputStream inputStream, Density density) throws IOException {
        // 1.0f oversample factor.
        return new OversampledSvgPainter(inputStream.readAllBytes(), 1.0f, null, density.getDensity());
    }
}
