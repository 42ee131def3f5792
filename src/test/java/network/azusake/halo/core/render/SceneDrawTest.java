package network.azusake.halo.core.render;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import network.azusake.halo.core.Identifier;
import network.azusake.halo.core.Vec3d;
import org.junit.jupiter.api.Test;

class SceneDrawTest {
	private static final SceneDraw.Key KEY = new SceneDraw.Key(new UUID(1, 2), 7,
			new Identifier("halo", "ring"), 3, "body/halo", 4, 0);

	private static SceneDraw draw(float[] localToWorld, float[] normalToWorld) {
		return new SceneDraw(KEY, SceneDraw.Kind.MESH, new TriangleMesh(new float[9], new int[] {0, 1, 2}),
				new Vec3d(1, 2, 3), localToWorld, normalToWorld, new Identifier("halo", "glow"),
				true, true, false, 1, 1, new MaterialState());
	}

	@Test
	void drawIsIsolatedAndFramesHoldIt() {
		float[] matrix = new float[16];
		matrix[12] = 10;
		matrix[13] = 20;
		matrix[14] = 30;
		SceneDraw draw = draw(matrix, new float[9]);
		matrix[12] = 99;
		draw.localToWorld()[13] = 99;
		assertEquals(11, draw.worldX());
		assertEquals(22, draw.worldY());
		assertEquals(33, draw.worldZ());

		List<SceneDraw> draws = new ArrayList<>(List.of(draw));
		SceneFrame frame = new SceneFrame(1, 2, draws);
		draws.clear();
		assertEquals(List.of(draw), frame.draws());
		draws.add(null);
		assertThrows(NullPointerException.class, () -> new SceneFrame(1, 2, draws));
	}

	@Test
	void wrongOrMissingMatricesAreRefused() {
		assertThrows(IllegalArgumentException.class, () -> draw(new float[16], new float[16]));
		assertThrows(NullPointerException.class, () -> draw(null, new float[9]));
	}

	@Test
	void primaryKeyIsPartZeroOfTheSameIdentity() {
		assertSame(KEY, KEY.primary());
		var part = new SceneDraw.Key(KEY.wearer(), 7, new Identifier("halo", "ring"), 3, "body/halo", 4, 2);
		assertEquals(KEY, part.primary());
		assertNotEquals(KEY, part);
	}
}
