/*
 * Static accessors expose the private GUI textured and GUI text pipeline snippets.
 */
package org.melmevik.oneconfig.internal.mixin.render;

import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import net.minecraft.client.renderer.RenderPipelines;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Access to the private GUI pipeline snippets. */
@Mixin(RenderPipelines.class)
public interface RenderPipelinesAccessor {
    @Accessor("GUI_TEXTURED_SNIPPET")
    static RenderPipeline.Snippet oneconfig$getGuiTexturedSnippet() {
        // Mixin replaces this body with the field read, so the error is reached only if the
        // accessor was not applied.
        throw new AssertionError();
    }

    @Accessor("GUI_TEXT_SNIPPET")
    static RenderPipeline.Snippet oneconfig$getGuiTextSnippet() {
        throw new AssertionError();
    }
}
