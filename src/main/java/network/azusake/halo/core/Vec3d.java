package network.azusake.halo.core;

/** Immutable position in double precision. */
public final class Vec3d {
	public final double x, y, z;

	public Vec3d(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}
}
