package network.azusake.halo.core.render;

import org.joml.Matrix3d;
import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * Keeps retained-mesh lighting consistent with its affine transformation.
 */
public final class RetainedNormalMatrix {

	private RetainedNormalMatrix() {}

	/**
	 * Returns the inverse transpose of the affine linear block.
	 *
	 * @param transform local-to-world matrix
	 * @return normal transform, including a zero matrix for degenerate input
	 */
	public static Matrix3f from(Matrix4f transform) {
		// Only the upper 3x3 is used, because translation does not affect normals. It is inverted
		// in double precision.
		var normal = new Matrix3d(transform);
		double determinant = normal.determinant();
		// A non-finite determinant would spread NaN into lighting.
		if (!Double.isFinite(determinant))
			throw new IllegalArgumentException("Non-finite retained normal transform");
		if (determinant == 0.0)
			return new Matrix3f().zero();
		normal.invert().transpose();
		var result = new Matrix3f((float) normal.m00(), (float) normal.m01(), (float) normal.m02(),
				(float) normal.m10(), (float) normal.m11(), (float) normal.m12(),
				(float) normal.m20(), (float) normal.m21(), (float) normal.m22());
		// An inverse that is finite in double can still overflow float for near-singular input.
		if (!result.isFinite())
			throw new IllegalArgumentException("Retained normal transform exceeds float range");
		return result;
	}
}
