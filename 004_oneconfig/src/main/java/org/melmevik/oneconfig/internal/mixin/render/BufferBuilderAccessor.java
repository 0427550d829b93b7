/*
 * Mixin generates getters for four private BufferBuilder fields (vertexPointer, vertices,
 * vertexSize, elementsToFill), so other code can read the state of a buffer while it is being
 * filled.
 */
package org.melmevik.oneconfig.internal.mixin.render;

import com.mojang.blaze3d.vertex.BufferBuilder;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Read access into an in-progress {@link BufferBuilder}. */
@Mixin(BufferBuilder.class)
public interface BufferBuilderAccessor {
    @Accessor("vertexPointer")
    long oneconfig$getVertexPointer();

    @Accessor("vertices")
    int oneconfig$getVertices();

    @Accessor("vertexSize")
    int oneconfig$getVertexSize();

    @Accessor("elementsToFill")
    int oneconfig$getElementsToFill();
}
