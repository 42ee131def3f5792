/*
 * Reorders a mesh's triangles so that, after projection through the column-major matrix m, a
 * triangle covering another on screen is drawn after the one behind it. refine projects each
 * vertex into shared per-corner arrays and fits a depth plane to each triangle. It then sweeps
 * over minimum x to find candidate pairs and records a directed edge from the farther to the
 * nearer triangle of each overlapping pair. A topological sort, whose ready set is a min-heap
 * keyed by input position, writes the new order back and keeps the input order wherever no overlap
 * constrains it. The scratch arrays are sized once from the mesh and reused by every call, so
 * refine calls on one instance must not overlap.
 */
package network.azusake.halo.core.render;

import java.util.Arrays;

/** Refines a triangle draw order so that projected overlapping triangles are drawn back to front. */
final class ProjectedTriangleOrder {
	/**
	 * Upper bound on the x-overlapping pairs examined in one refine call; once it is exceeded,
	 * refine returns and leaves order as it was.
	 */
	private static final int MAX_PAIRS = 262_144;
	private final TriangleMesh mesh;
	/**
	 * Per-corner projected x, y and depth (three entries per triangle), per-triangle box as minX,
	 * maxX, minY, maxY, doubled signed screen area, and plane coefficients a, b, c with depth =
	 * a*x + b*y + c.
	 */
	private final double[] x, y, depth, bounds, areas, planes;
	private final boolean[] valid;
	private final long[] sweep;
	/**
	 * heads, targets and next form one linked edge list per triangle; incoming counts the
	 * predecessors not yet emitted; rank is each triangle's position in the input order and keys
	 * the heap.
	 */
	private final int[] heads, incoming, rank, heap, result;
	private final double[] clipX = new double[16], clipY = new double[16], tempX = new double[16], tempY = new double[16];
	private int[] targets = new int[256], next = new int[256];
	private int edges, heapSize;

	ProjectedTriangleOrder(TriangleMesh mesh) {
		this.mesh = mesh;
		int triangles = mesh.triangleCount();
		x = new double[triangles * 3];
		y = new double[triangles * 3];
		depth = new double[triangles * 3];
		bounds = new double[triangles * 4];
		areas = new double[triangles];
		planes = new double[triangles * 3];
		valid = new boolean[triangles];
		sweep = new long[triangles];
		heads = new int[triangles];
		incoming = new int[triangles];
		rank = new int[triangles];
		heap = new int[triangles];
		result = new int[triangles];
	}

	/**
	 * Loop index t is the triangle index itself, so order is expected to hold each index
	 * 0..order.length-1 exactly once. If the pair budget is exceeded or the constraints form a
	 * cycle, order is left unchanged.
	 */
	void refine(int[] order, float[] m, boolean perspective) {
		int count = order.length;
		Arrays.fill(heads, -1);
		Arrays.fill(incoming, 0);
		edges = 0;
		heapSize = 0;
		for (int t = 0; t < count; t++) {
			valid[t] = true;
			double lx = Double.POSITIVE_INFINITY, ly = lx, hx = Double.NEGATIVE_INFINITY, hy = hx;
			for (int k = 0; k < 3; k++) {
				int base = t * 3 + k, vertex = mesh.index(base);
				double sourceX = mesh.x(vertex), sourceY = mesh.y(vertex), sourceZ = mesh.z(vertex);
				double viewX = m[0] * sourceX + m[4] * sourceY + m[8] * sourceZ + m[12];
				double viewY = m[1] * sourceX + m[5] * sourceY + m[9] * sourceZ + m[13];
				double viewZ = m[2] * sourceX + m[6] * sourceY + m[10] * sourceZ + m[14];
				if (perspective) {
					// A corner at or behind the eye plane excludes the triangle from all pairs,
					// but it is still emitted in the final order.
					if (viewZ >= -1.0E-6) valid[t] = false;
					viewX /= -viewZ;
					viewY /= -viewZ;
					// Depth becomes 1/distance, which is linear across the projected triangle, so
					// the plane fit below is exact; a larger depth means nearer.
					viewZ = 1.0 / -viewZ;
				}
				x[base] = viewX;
				y[base] = viewY;
				depth[base] = viewZ;
				if (!Double.isFinite(viewX) || !Double.isFinite(viewY) || !Double.isFinite(viewZ)) valid[t] = false;
				lx = Math.min(lx, viewX);
				hx = Math.max(hx, viewX);
				ly = Math.min(ly, viewY);
				hy = Math.max(hy, viewY);
			}
			int base = t * 3;
			areas[t] = cross(x[base + 1] - x[base], y[base + 1] - y[base], x[base + 2] - x[base], y[base + 2] - y[base]);
			// Zero area marks a degenerate sliver, and the plane solve below divides by this area.
			if (areas[t] == 0.0) valid[t] = false;
			double du = depth[base + 1] - depth[base], dv = depth[base + 2] - depth[base];
			// Cramer's rule on the three corners; for example, corners (0,0,1), (1,0,3) and
			// (0,1,1) give area 1, a = 2, b = 0 and c = 1.
			planes[base] = (du * (y[base + 2] - y[base]) - dv * (y[base + 1] - y[base])) / areas[t];
			planes[base + 1] = ((x[base + 1] - x[base]) * dv - (x[base + 2] - x[base]) * du) / areas[t];
			planes[base + 2] = depth[base] - planes[base] * x[base] - planes[base + 1] * y[base];
			bounds[t * 4] = lx; bounds[t * 4 + 1] = hx; bounds[t * 4 + 2] = ly; bounds[t * 4 + 3] = hy;
			// Order-preserving integer key of the minimum x, packed above the triangle index
			int bits = Float.floatToIntBits((float) lx);
			// For negative floats this flips every bit except the sign, so signed int order
			// matches float order: -2.0f becomes 0xBFFFFFFF, below the 0xC07FFFFF of -1.0f.
			bits ^= (bits >> 31) & 0x7fff_ffff;
			sweep[t] = ((long) bits << 32) | (t & 0xffff_ffffL);
			// Inverts order, so rank[triangle] is that triangle's position in the incoming order.
			rank[order[t]] = t;
		}
		Arrays.sort(sweep, 0, count);
		int pairs = 0;
		for (int i = 0; i < count; i++) {
			// The low 32 bits give back the triangle index.
			int a = (int) sweep[i];
			if (!valid[a]) continue;
			for (int j = i + 1; j < count; j++) {
				int b = (int) sweep[j];
				// Later entries start even further right, so no remaining triangle overlaps a in
				// x; the float casts compare at the precision of the sort key.
				if ((float) bounds[b * 4] > (float) bounds[a * 4 + 1]) break;
				if (++pairs > MAX_PAIRS) return;
				// Skips invalid partners and pairs whose y ranges only touch or miss.
				if (!valid[b] || bounds[a * 4 + 2] >= bounds[b * 4 + 3] || bounds[b * 4 + 2] >= bounds[a * 4 + 3]) continue;
				int relation = overlapOrder(a, b);
				// A negative result means a lies behind b, so a must be drawn first.
				if (relation < 0) edge(a, b);
				else if (relation > 0) edge(b, a);
			}
		}
		// Seeds the sort with every triangle that has no farther overlapping triangle.
		for (int t : order) if (incoming[t] == 0) push(t);
		for (int i = 0; i < count; i++) {
			// An empty heap before all triangles are placed means a cycle.
			if (heapSize == 0) return;
			int t = pop();
			result[i] = t;
			for (int edge = heads[t]; edge >= 0; edge = next[edge]) if (--incoming[targets[edge]] == 0) push(targets[edge]);
		}
		System.arraycopy(result, 0, order, 0, count);
	}

	/**
	 * Returns -1 if a lies behind b where they overlap, 1 if in front, and 0 if they do not
	 * overlap, they cross, or they cannot be told apart. Its fast path compares the planes at a's
	 * corners, then at b's, and then only checks edge separation. Otherwise it clips a against b's
	 * edges and compares depths at the vertices of the overlap polygon.
	 */
	private int overlapOrder(int a, int b) {
		int count = 3, base = a * 3, otherBase = b * 3;
		int simple = planeOrder(a, b, a);
		if (simple == 0) simple = planeOrder(a, b, b);
		if (simple != 0) return separated(a, b) || separated(b, a) ? 0 : simple;
		System.arraycopy(x, base, clipX, 0, 3);
		System.arraycopy(y, base, clipY, 0, 3);
		// Scaling by the sign of b's area makes a non-negative cross product mean inside for
		// either winding.
		double orientation = Math.signum(areas[b]);
		for (int edge = 0; edge < 3 && count > 0; edge++) {
			int start = otherBase + edge, end = otherBase + (edge + 1) % 3, output = 0;
			double edgeX = x[end] - x[start], edgeY = y[end] - y[start];
			for (int i = 0; i < count; i++) {
				int previous = (i + count - 1) % count;
				double before = orientation * cross(edgeX, edgeY, clipX[previous] - x[start], clipY[previous] - y[start]);
				double current = orientation * cross(edgeX, edgeY, clipX[i] - x[start], clipY[i] - y[start]);
				if ((before >= 0.0) != (current >= 0.0)) {
					// Fraction where the signed distance reaches zero; before 2 and current -1
					// give t = 2/3.
					double t = before / (before - current);
					tempX[output] = clipX[previous] + t * (clipX[i] - clipX[previous]);
					tempY[output++] = clipY[previous] + t * (clipY[i] - clipY[previous]);
				}
				if (current >= 0.0) {
					tempX[output] = clipX[i];
					tempY[output++] = clipY[i];
				}
			}
			count = output;
			System.arraycopy(tempX, 0, clipX, 0, count);
			System.arraycopy(tempY, 0, clipY, 0, count);
		}
		if (count < 3) return 0;
		double overlap = 0.0;
		for (int i = 1; i + 1 < count; i++) overlap += cross(clipX[i] - clipX[0], clipY[i] - clipY[0], clipX[i + 1] - clipX[0], clipY[i + 1] - clipY[0]);
		// A negligible overlap area, relative to the smaller triangle, means the triangles only
		// touch.
		if (Math.abs(overlap) <= Math.min(Math.abs(areas[a]), Math.abs(areas[b])) * 1.0E-10) return 0;
		int relation = 0;
		for (int i = 0; i < count; i++) {
			double first = sample(a, clipX[i], clipY[i]), second = sample(b, clipX[i], clipY[i]);
			double tolerance = Math.max(Math.abs(first), Math.abs(second)) * 1.0E-9 + 1.0E-12;
			int current = first < second - tolerance ? -1 : first > second + tolerance ? 1 : 0;
			if (current == 0) continue;
			// Differing signs at different vertices mean the triangles cross, so no order is
			// forced.
			if (relation != 0 && relation != current) return 0;
			relation = current;
		}
		return relation;
	}

	private double sample(int t, double sampleX, double sampleY) {
		int base = t * 3;
		return planes[base] * sampleX + planes[base + 1] * sampleY + planes[base + 2];
	}

	/**
	 * Returns the common sign only when every corner of domain has the two planes differing beyond
	 * tolerance in the same direction; otherwise it returns 0.
	 */
	private int planeOrder(int a, int b, int domain) {
		int relation = 0;
		for (int i = domain * 3; i < domain * 3 + 3; i++) {
			double first = sample(a, x[i], y[i]), second = sample(b, x[i], y[i]);
			double tolerance = Math.max(Math.abs(first), Math.abs(second)) * 1.0E-9 + 1.0E-12;
			int current = first < second - tolerance ? -1 : first > second + tolerance ? 1 : 0;
			if (current == 0 || relation != 0 && relation != current) return 0;
			relation = current;
		}
		return relation;
	}

	/**
	 * True when some edge of first has no corner of second more than a tiny margin on its inner
	 * side, so that edge separates them.
	 */
	private boolean separated(int first, int second) {
		int firstBase = first * 3, secondBase = second * 3;
		double orientation = Math.signum(areas[first]);
		for (int edge = 0; edge < 3; edge++) {
			int start = firstBase + edge, end = firstBase + (edge + 1) % 3;
			double edgeX = x[end] - x[start], edgeY = y[end] - y[start];
			boolean outside = true;
			for (int i = secondBase; i < secondBase + 3; i++) {
				if (orientation * cross(edgeX, edgeY, x[i] - x[start], y[i] - y[start]) > Math.abs(areas[first]) * 1.0E-10) {
					outside = false;
					break;
				}
			}
			if (outside) return true;
		}
		return false;
	}

	private static double cross(double ax, double ay, double bx, double by) { return ax * by - ay * bx; }

	private void edge(int source, int target) {
		// Both arrays double together when full, e.g. from 256 to 512.
		if (edges == targets.length) { targets = Arrays.copyOf(targets, targets.length * 2); next = Arrays.copyOf(next, next.length * 2); }
		targets[edges] = target;
		next[edges] = heads[source];
		heads[source] = edges++;
		incoming[target]++;
	}

	/**
	 * Sift-up by rank, so pop returns the ready triangle that came earliest in the input order.
	 */
	private void push(int t) {
		int index = heapSize++;
		while (index > 0) {
			int parent = (index - 1) / 2;
			if (rank[heap[parent]] <= rank[t]) break;
			heap[index] = heap[parent];
			index = parent;
		}
		heap[index] = t;
	}

	private int pop() {
		// Requires a non-empty heap; the last element is sifted down from the root.
		int top = heap[0], last = heap[--heapSize], index = 0;
		while (index * 2 + 1 < heapSize) {
			int child = index * 2 + 1;
			if (child + 1 < heapSize && rank[heap[child + 1]] < rank[heap[child]]) child++;
			if (rank[last] <= rank[heap[child]]) break;
			heap[index] = heap[child];
			index = child;
		}
		heap[index] = last;
		return top;
	}
}
