/*
 * A Mixin-generated getter exposes the private passes list of a PostChain, so other code can reach
 * each post-processing pass directly.
 */
package org.melmevik.oneconfig.internal.mixin.render;

import java.util.List;

import net.minecraft.client.renderer.PostChain;
import net.minecraft.client.renderer.PostPass;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Read access to a {@link PostChain}'s pass list. */
@Mixin(PostChain.class)
public interface PostChainAccessor {
    @Accessor("passes")
    List<PostPass> oneconfig$getPasses();
}
