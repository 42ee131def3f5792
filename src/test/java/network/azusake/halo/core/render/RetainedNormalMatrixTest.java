package network.azusake.halo.core.render;

import static org.junit.jupiter.api.Assertions.*;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.junit.jupiter.api.Test;

class RetainedNormalMatrixTest {
	@Test
	void normalOfScaledSurfaceStaysPerpendicular() {
		var transform = new Matrix4f().translate(5, -2, 7).rotateXYZ(0.3f, -0.8f, 1.1f).scale(2, 0.5f, 3);
		Matrix3f normal = RetainedNormalMatrix.from(transform);
		assertTrue(normal.equals(new Matrix3f(transform).invert().transpose(), 1.0E-5f));
		// The plane x + y + z = 0 has tangent (1, -1, 0) and normal (1, 1, 1).
		Vector3f tangent = new Matrix3f(transform).transform(new Vector3f(1, -1, 0));
		Vector3f transformed = normal.transform(new Vector3f(1, 1, 1));
		assertEquals(0, tangent.dot(transformed), 1.0E-5);
	}

	@Test
	void singularBlockGivesZeroMatrix() {
		assertEquals(new Matrix3f().zero(), RetainedNormalMatrix.from(new Matrix4f().scale(1, 0, 1)));
	}

	@Test
	void nonFiniteOrFloatOverflowingInputIsRefused() {
		assertThrows(IllegalArgumentException.class, () -> RetainedNormalMatrix.from(new Matrix4f().m01(Float.NaN)));
		// The determinant is finite in double, but its inverse exceeds float range.
		assertThrows(IllegalArgumentException.class, () -> RetainedNormalMatrix.from(new Matrix4f().m00(1.0E-39f)));
	}
}
