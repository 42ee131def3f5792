// Stand-in for the game's VertexBuffer, which no registry serves: only the fields the mod's accessor names.
package com.mojang.blaze3d.vertex;

import com.mojang.blaze3d.systems.RenderSystem;

public class VertexBuffer {
	private int indexCount;
	private VertexFormat.IndexType indexType;
	private RenderSystem.AutoStorageIndexBuffer sequentialIndices;
}
