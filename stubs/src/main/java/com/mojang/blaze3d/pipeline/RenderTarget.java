// Stand-in for the game's render target (provided by the host in real life): the stand-in game draws with Skia,
// so a render target is a Skia raster surface of width x height pixels.
package com.mojang.blaze3d.pipeline;

import org.jetbrains.skia.Surface;

public class RenderTarget {
    public int width;
    public int height;
    private Surface surface;

    public RenderTarget(int width, int height) {
        this.width = width;
        this.height = height;
        this.surface = Surface.Companion.makeRasterN32Premul(Math.max(1, width), Math.max(1, height));
    }

    public Surface getSurface() {
        return surface;
    }

    public void destroyBuffers() {
        if (surface != null) surface.close();
        surface = null;
    }
}
