// Stand-in for the game's RenderSystem, which no registry serves: only the index buffer type the mod names.
package com.mojang.blaze3d.systems;

public class RenderSystem {
	public static final class AutoStorageIndexBuffer {}
}
