// Stand-in for the game's VertexFormat, which no registry serves: only the index type the mod names.
package com.mojang.blaze3d.vertex;

public class VertexFormat {
	public enum IndexType { SHORT, INT }
}
