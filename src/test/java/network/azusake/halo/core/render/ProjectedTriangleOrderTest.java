package network.azusake.halo.core.render;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class ProjectedTriangleOrderTest {
	private static final float[] IDENTITY = {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};

	/** Triangle 0 at z = -1 and triangle 1 at z = -2 overlap, and project alike in perspective; triangle 2 lies elsewhere. */
	private static final float[] STACKED = {
			1, 1, -1, 3, 1, -1, 2, 3, -1,
			2, 2, -2, 6, 2, -2, 4, 6, -2,
			10, 1, -3, 12, 1, -3, 11, 3, -3};

	private static int[] refine(float[] positions, boolean perspective, int... order) {
		int[] indices = new int[positions.length / 3];
		for (int i = 0; i < indices.length; i++) indices[i] = i;
		new ProjectedTriangleOrder(new TriangleMesh(positions, indices)).refine(order, IDENTITY, perspective);
		return order;
	}

	@Test
	void overlappingTrianglesComeOutFarFirst() {
		assertArrayEquals(new int[] {1, 0, 2}, refine(STACKED, false, 0, 1, 2));
		assertArrayEquals(new int[] {1, 0, 2}, refine(STACKED, true, 0, 1, 2));
	}

	@Test
	void orderShorterThanTheMeshIsRefined() {
		assertArrayEquals(new int[] {1, 0}, refine(STACKED, false, 0, 1));
	}

	@Test
	void trianglesThatDoNotOverlapKeepTheirOrder() {
		// Triangles 0 and 1 only touch along a shared edge; triangle 2 lies elsewhere.
		float[] positions = {
				0, 0, -1, 1, 0, -1, 0, 1, -1,
				1, 0, -2, 1, 1, -2, 0, 1, -2,
				10, 0, -3, 11, 0, -3, 10, 1, -3};
		assertArrayEquals(new int[] {0, 1, 2}, refine(positions, false, 0, 1, 2));
	}

	@Test
	void crossingTrianglesKeepTheOrderGiven() {
		// Triangle 1 slopes through triangle 0's plane, mostly behind it.
		float[] positions = {
				0, 0, -2, 4, 0, -2, 2, 4, -2,
				0, 1, -1.5f, 4, 1, -4, 2, 3, -3};
		assertArrayEquals(new int[] {0, 1}, refine(positions, false, 0, 1));
	}

	@Test
	void triangleBehindTheEyeImposesNoOrderInPerspective() {
		float[] positions = {
				-1, -1, -1, 1, -1, -1, 0, 1, -1,
				-1, -1, 1, 1, -1, 1, 0, 1, 1};
		assertArrayEquals(new int[] {0, 1}, refine(positions, true, 0, 1));
	}
}
