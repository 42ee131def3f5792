package network.azusake.halo.core.render;

/** Immutable indexed triangles: x, y, z per vertex and three vertex indices per triangle. */
public final class TriangleMesh {
	private final float[] positions;
	private final int[] indices;

	public TriangleMesh(float[] positions, int[] indices) {
		// Copies isolate the mesh from the caller's arrays.
		this.positions = positions.clone();
		this.indices = indices.clone();
	}

	public int triangleCount() {
		return indices.length / 3;
	}

	/** Vertex at corner triangle * 3 + k. */
	public int index(int corner) {
		return indices[corner];
	}

	public float x(int vertex) {
		return positions[vertex * 3];
	}

	public float y(int vertex) {
		return positions[vertex * 3 + 1];
	}

	public float z(int vertex) {
		return positions[vertex * 3 + 2];
	}
}
