// Stand-in for the game's fog renderer (provided by the host in real life): the stand-in draws no fog, so its
// buffers hold nothing.
package net.minecraft.client.renderer.fog;

import com.mojang.blaze3d.buffers.GpuBufferSlice;

public class FogRenderer {
    public enum FogMode { NONE }

    /** The fog parameters for [mode], as the renderer takes them. */
    public GpuBufferSlice getBuffer(FogMode mode) {
        return new GpuBufferSlice();
    }
}
