/*
 * Triangulates the inside of a closed outline with the outline's own points: ears are clipped off
 * the outline, then inside edges are flipped until each is locally Delaunay. Every triangle is
 * wound so that Face.is_front_facing() holds, whichever way the outline runs.
 */
package plugin.rigid;

import board.Vertex2D;

import java.util.Vector;

public class Delaunay {
	double[] x;
	double[] y;

	/**
	 * Returns {edges, faces}: each edge an int[2] of point indices, the outline edges (i, i+1)
	 * first; each face an int[3] of edge indices running a, b, c as ab, bc, ca.
	 */
	public static Vector[] triangulate(Vector points) {
		Delaunay delaunay = new Delaunay();
		return delaunay.triangulate_main(points);
	}

	Vector[] triangulate_main(Vector points) {
		int n = points.size();
		x = new double[n];
		y = new double[n];
		for (int i = 0; i < n; i++) {
			Vertex2D v = (Vertex2D) points.elementAt(i);
			x[i] = v.x;
			y[i] = v.y;
		}
		// ring runs the outline the way that makes cross(p, v, q) negative at its convex corners
		double area = 0;
		for (int i = 1; i < n - 1; i++)
			area += cross(0, i, i + 1);
		int[] ring = new int[n];
		for (int i = 0; i < n; i++)
			ring[i] = area < 0 ? i : n - 1 - i;

		Vector triangles = new Vector();
		int m = n;
		int i = 0;
		int tried = 0;
		while (m > 3) {
			int p = ring[(i + m - 1) % m];
			int v = ring[i];
			int q = ring[(i + 1) % m];
			// after a whole round without an ear (degenerate outline) clip anyway, so as to end
			if (is_ear(ring, m, p, v, q) || tried > m) {
				triangles.addElement(new int[] { p, v, q });
				System.arraycopy(ring, i + 1, ring, i, m - i - 1);
				m--;
				i = i % m;
				tried = 0;
			} else {
				i = (i + 1) % m;
				tried++;
			}
		}
		triangles.addElement(new int[] { ring[0], ring[1], ring[2] });

		// flip a-b to c-d while the angles facing it sum to more than 180 degrees
		boolean flipped = true;
		while (flipped) {
			flipped = false;
			for (int t = 0; t < triangles.size(); t++) {
				int[] tri = (int[]) triangles.elementAt(t);
				for (int k = 0; k < 3; k++) {
					int a = tri[k];
					int b = tri[(k + 1) % 3];
					int c = tri[(k + 2) % 3];
					int[] other = find(triangles, b, a);
					if (other == null)
						continue; // outline edge
					int d = other[0] + other[1] + other[2] - a - b;
					if (angle(c, a, b) + angle(d, b, a) > Math.PI + 1e-9) {
						tri[0] = a;
						tri[1] = d;
						tri[2] = c;
						other[0] = d;
						other[1] = b;
						other[2] = c;
						flipped = true;
					}
				}
			}
		}

		Vector edges = new Vector();
		for (int j = 0; j < n; j++)
			edges.addElement(new int[] { j, (j + 1) % n });
		Vector faces = new Vector();
		for (int t = 0; t < triangles.size(); t++) {
			int[] tri = (int[]) triangles.elementAt(t);
			faces.addElement(new int[] { edge_index(edges, tri[0], tri[1]),
					edge_index(edges, tri[1], tri[2]),
					edge_index(edges, tri[2], tri[0]) });
		}
		return new Vector[] { edges, faces };
	}

	/**
	 * Cross product of (b - a) and (c - a); negative when a, b, c turn the way the faces are wound.
	 */
	double cross(int a, int b, int c) {
		return (x[b] - x[a]) * (y[c] - y[a]) - (y[b] - y[a]) * (x[c] - x[a]);
	}

	/**
	 * Angle at c between the directions to a and to b, in radians.
	 */
	double angle(int c, int a, int b) {
		double dot = (x[a] - x[c]) * (x[b] - x[c]) + (y[a] - y[c]) * (y[b] - y[c]);
		return Math.atan2(Math.abs(cross(c, a, b)), dot);
	}

	/**
	 * v is an ear if its corner is convex and no other outline point lies inside or on p, v, q.
	 */
	boolean is_ear(int[] ring, int m, int p, int v, int q) {
		if (cross(p, v, q) >= 0)
			return false;
		for (int j = 0; j < m; j++) {
			int r = ring[j];
			if (r == p || r == v || r == q)
				continue;
			if (cross(p, v, r) <= 0 && cross(v, q, r) <= 0 && cross(q, p, r) <= 0)
				return false;
		}
		return true;
	}

	/**
	 * Returns the triangle that runs from a to b, or null.
	 */
	int[] find(Vector triangles, int a, int b) {
		for (int t = 0; t < triangles.size(); t++) {
			int[] tri = (int[]) triangles.elementAt(t);
			for (int k = 0; k < 3; k++)
				if (tri[k] == a && tri[(k + 1) % 3] == b)
					return tri;
		}
		return null;
	}

	/**
	 * Returns the index of the edge between a and b, adding it if it is not there yet.
	 */
	int edge_index(Vector edges, int a, int b) {
		for (int j = 0; j < edges.size(); j++) {
			int[] edge = (int[]) edges.elementAt(j);
			if ((edge[0] == a && edge[1] == b) || (edge[0] == b && edge[1] == a))
				return j;
		}
		edges.addElement(new int[] { a, b });
		return edges.size() - 1;
	}
}
