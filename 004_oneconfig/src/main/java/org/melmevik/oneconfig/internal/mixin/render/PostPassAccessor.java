/*
 * Mixin-generated getters expose a PostPass's private render pipeline and its map of custom
 * uniform buffers keyed by string, so code outside the pass can read both.
 */
package org.melmevik.oneconfig.internal.mixin.render;

import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import java.util.Map;

import net.minecraft.client.renderer.PostPass;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Read access to a {@link PostPass}'s pipeline and custom uniforms. */
@Mixin(PostPass.class)
public interface PostPassAccessor {
    @Accessor("pipeline")
    RenderPipeline oneconfig$getPipeline();

    @Accessor("customUniforms")
    Map<String, GpuBuffer> oneconfig$getCustomUniforms();
}
