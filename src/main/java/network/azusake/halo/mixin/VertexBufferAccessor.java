/*
 * Mixin turns this interface into setters that write VertexBuffer's private index fields; a
 * VertexBuffer is cast to this interface to call them.
 */
package network.azusake.halo.mixin;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.VertexBuffer;
import com.mojang.blaze3d.vertex.VertexFormat;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Exposes setters for VertexBuffer's private index state.
 */
@Mixin(VertexBuffer.class)
public interface VertexBufferAccessor {
    /**
     * Writes the private indexCount field.
     */
    @Accessor("indexCount") void halo$setIndexCount(int count);
    /**
     * Writes the private indexType field.
     */
    @Accessor("indexType") void halo$setIndexType(VertexFormat.IndexType type);
    /**
     * Writes the private sequentialIndices field.
     */
    @Accessor("sequentialIndices") void halo$setSharedSequentialIndexBuffer(RenderSystem.AutoStorageIndexBuffer buffer);
}
