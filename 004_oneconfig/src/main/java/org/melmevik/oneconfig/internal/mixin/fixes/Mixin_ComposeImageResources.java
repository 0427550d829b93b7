/*
 * Replaces Compose desktop image loading: the stream is read fully, decoded by PolyBitmap and
 * wrapped in a PolyImageBitmap.
 */
package org.melmevik.oneconfig.internal.mixin.fixes;

import androidx.compose.ui.graphics.ImageBitmap;

import java.io.IOException;
import java.io.InputStream;

import org.melmevik.compose.backend.PolyImageBitmap;
import org.melmevik.compose.render.PolyBitmap;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Overwrite;

/**
 * Rewires Compose Multiplatform's image resource loading to Melmevik Compose's
 * {@link PolyBitmap} decoder.
 */
@Mixin(targets = "androidx.compose.ui.res.ImageResources_desktopKt", remap = false)
public class Mixin_ComposeImageResources {

    /**
     * @reason Decode with Melmevik Compose's {@link PolyBitmap}.
     */
    @Overwrite
    public static ImageBitmap loadImageBitmap(InputStream inputStream) throws IOException {
        // Reads the whole stream into memory. This method does not close it.
        byte[] bytes = inputStream.readAllBytes();
        PolyBitmap bitmap = PolyBitmap.decode(bytes);
        // A failed decode becomes an IOException naming the size, for example "cannot decode image
        // (512 bytes)" for 512 unreadable bytes.
        if (bitmap == null)
            throw new IOException("cannot decode image (" + bytes.length + " bytes)");
        return new PolyImageBitmap(bitmap);
    }
}
