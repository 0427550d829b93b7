// Stand-in for the game's slice of a GPU buffer (provided by the host in real life): the stand-in has no GPU
// buffers, so it holds nothing.
package com.mojang.blaze3d.buffers;

public class GpuBufferSlice {
}
