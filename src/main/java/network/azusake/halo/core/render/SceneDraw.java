/*
 * Holds one renderable element: its identity key, kind, mesh, origin, and a flat 16-float
 * local-to-world and 9-float normal matrix, along with texture, culling, glow, brightness, alpha
 * and material settings. The constructor copies both arrays and checks their lengths, and the
 * accessors return copies, so those accessors cannot change a built instance. transform and normal
 * read single elements without copying. worldX, worldY and worldZ add the translation at indices
 * 12 to 14 to the origin.
 */
package network.azusake.halo.core.render;

import java.util.Objects;
import java.util.UUID;

import network.azusake.halo.core.Identifier;
import network.azusake.halo.core.Vec3d;

/** One immutable renderable element of a scene frame. */
public record SceneDraw(Key key, Kind kind, TriangleMesh geometry, Vec3d origin,
							float[] localToWorld, float[] normalToWorld, Identifier texture,
							boolean textured, boolean cull, boolean glowing, float brightness,
							float alpha, MaterialState material) {
	public enum Kind {BILLBOARD, RING, MESH}

	/** Identity of a source path and primitive. */
	public record Key(UUID wearer, int runtimeId, Identifier definition,
					  long definitionRevision, String groupPath, int primitive, int part) {
		public Key {
			Objects.requireNonNull(wearer);
			Objects.requireNonNull(definition);
			Objects.requireNonNull(groupPath);
		}

		/** Identity of the primitive, independent of generated sub-parts. */
		public Key primary() {
			// Keys that differ only in part give equal primaries.
			return part == 0 ? this : new Key(wearer, runtimeId, definition,
					definitionRevision, groupPath, primitive, 0);
		}
	}

	public SceneDraw {
		Objects.requireNonNull(key);
		Objects.requireNonNull(kind);
		Objects.requireNonNull(geometry);
		Objects.requireNonNull(origin);
		Objects.requireNonNull(material);
		// Copies are taken before the length check, so later changes to the caller's arrays do not
		// reach this record.
		localToWorld = localToWorld.clone();
		normalToWorld = normalToWorld.clone();
		if (localToWorld.length != 16 || normalToWorld.length != 9)
			throw new IllegalArgumentException("Expected affine/normal matrices");
	}

	@Override
	public float[] localToWorld() {
		return localToWorld.clone();
	}

	@Override
	public float[] normalToWorld() {
		return normalToWorld.clone();
	}

	public float transform(int index) {
		return localToWorld[index];
	}

	public float normal(int index) {
		return normalToWorld[index];
	}

	public double worldX() {
		return origin.x + localToWorld[12];
	}

	public double worldY() {
		return origin.y + localToWorld[13];
	}

	public double worldZ() {
		return origin.z + localToWorld[14];
	}
}
