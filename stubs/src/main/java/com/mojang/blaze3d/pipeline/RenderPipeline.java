// Stand-in for the game's render pipeline description (provided by the host in real life).
package com.mojang.blaze3d.pipeline;

public final class RenderPipeline {
}
