/*
 * Checks two triangulators on sample outlines. Delaunay.triangulate runs on an ellipse, a star and
 * an L shape, each in both windings. check_delaunay reads its edges (vertex index pairs, outline
 * first) and its faces (triples of edge indices), and recovers each face's corners with common. It
 * then asserts the face count, no repeated edge, one winding, the total area, one or two faces per
 * edge and the Delaunay angle rule. The second test traces a closed stroke, floods it from an
 * inside point with FloodFill.fill and checks that Triangulation.triangulate covers the filled
 * outline.
 */
package plugin.rigid;

import static org.junit.jupiter.api.Assertions.*;

import board.Area;
import board.FloodFill;
import board.Stroke;
import board.Triangulation;
import board.Vertex2D;

import java.util.Collections;
import java.util.Vector;

import org.junit.jupiter.api.Test;

class DelaunayTest {
    /** A closed polygon from x, y pairs. */
    static Vector polygon(double... xy) {
        Vector points = new Vector();
        for (int i = 0; i < xy.length; i += 2) points.addElement(new Vertex2D(xy[i], xy[i + 1]));
        return points;
    }

    /** An ellipse, a thin one that ear clipping alone fans badly. */
    static Vector ellipse() {
        Vector points = new Vector();
        for (int i = 0; i < 16; i++) {
            double a = 2 * Math.PI * i / 16;
            // Sixteen points on an ellipse centred at (200, 200) with semi-axes 150 across and 40
            // down.
            points.addElement(new Vertex2D(200 + 150 * Math.cos(a), 200 + 40 * Math.sin(a)));
        }
        return points;
    }

    /** A concave star. */
    static Vector star() {
        Vector points = new Vector();
        for (int i = 0; i < 14; i++) {
            // Radius alternates between 100 at even i and 45 at odd i, giving seven outer tips
            // with notches between them.
            double a = 2 * Math.PI * i / 14, r = i % 2 == 0 ? 100 : 45;
            points.addElement(new Vertex2D(200 + r * Math.cos(a), 200 + r * Math.sin(a)));
        }
        return points;
    }

    /** An L shape with points along its sides (some collinear). */
    static Vector l_shape() {
        return polygon(0, 0, 40, 0, 80, 0, 80, 40, 80, 80, 80, 120, 120, 120, 160, 120, 160, 160,
            120, 160, 80, 160, 40, 160, 0, 160, 0, 120, 0, 80, 0, 40);
    }

    /**
     * Twice the signed area of triangle a, b, c: for a=(0,0), b=(1,0), c=(0,1) it gives 1, and
     * swapping b and c gives -1.
     */
    static double cross(Vertex2D a, Vertex2D b, Vertex2D c) {
        return (b.x - a.x) * (c.y - a.y) - (b.y - a.y) * (c.x - a.x);
    }

    /**
     * Fans triangles from vertex 0 and sums their signed areas, the shoelace sum, so concave
     * outlines come out right; the absolute value makes either winding give the same area.
     */
    static double polygon_area(Vector points) {
        double sum = 0;
        for (int i = 1; i < points.size() - 1; i++) {
            sum += cross((Vertex2D)points.elementAt(0), (Vertex2D)points.elementAt(i),
                (Vertex2D)points.elementAt(i + 1)) / 2;
        }
        return Math.abs(sum);
    }

    /**
     * Angle at c between the rays to a and b, in 0 to pi: for c=(0,0), a=(1,0), b=(0,1) the cross
     * is 1 and the dot is 0, so atan2 gives pi/2.
     */
    static double angle(Vertex2D c, Vertex2D a, Vertex2D b) {
        double dot = (a.x - c.x) * (b.x - c.x) + (a.y - c.y) * (b.y - c.y);
        return Math.atan2(Math.abs(cross(c, a, b)), dot);
    }

    /**
     * Returns the vertex index that two edges, given as index pairs, share; the assertion fails
     * when they share none.
     */
    static int common(int[] e0, int[] e1) {
        if (e0[0] == e1[0] || e0[0] == e1[1]) return e0[0];
        assertTrue(e0[1] == e1[0] || e0[1] == e1[1], "consecutive face edges share no vertex");
        return e0[1];
    }

    static void check_delaunay(Vector points) {
        int n = points.size();
        Vector[] result = Delaunay.triangulate(points);
        Vector edges = result[0], faces = result[1];
        assertEquals(n - 2, faces.size());
        // Counts each unordered vertex pair. The sum below reads both directions before they are
        // incremented, so it is 0 only the first time an edge appears.
        int[][] uses = new int[n][n];
        for (int i = 0; i < edges.size(); i++) {
            int[] e = (int[])edges.elementAt(i);
            if (i < n) assertEquals((i + 1) % n, e[1], "outline edges come first");
            assertEquals(0, uses[e[0]][e[1]]++ + uses[e[1]][e[0]]++, "edge " + e[0] + "-" + e[1] + " twice");
        }
        int[][] opposite = new int[edges.size()][];
        int[] count = new int[edges.size()];
        double sum = 0;
        for (int t = 0; t < faces.size(); t++) {
            int[] f = (int[])faces.elementAt(t);
            int[][] e = {(int[])edges.elementAt(f[0]), (int[])edges.elementAt(f[1]), (int[])edges.elementAt(f[2])};
            // Edge e[0] joins a and b, e[1] joins b and c, e[2] joins c and a, so a, b, c are the
            // corners in the order the face lists its edges.
            int a = common(e[2], e[0]), b = common(e[0], e[1]), c = common(e[1], e[2]);
            Vertex2D va = (Vertex2D)points.elementAt(a), vb = (Vertex2D)points.elementAt(b),
                vc = (Vertex2D)points.elementAt(c);
            // Every face must have a negative cross product, whichever way the input outline runs,
            // since the test also feeds reversed outlines.
            assertTrue(cross(va, vb, vc) < 0, "face " + a + "," + b + "," + c + " not wound front-facing");
            sum += -cross(va, vb, vc) / 2;
            // Holds the corner facing each of the face's edges: c faces a-b (f[0]), a faces b-c
            // (f[1]), b faces c-a (f[2]).
            int[] opposite_vertex = {c, a, b};
            for (int k = 0; k < 3; k++) {
                // Two slots per edge: a third face on one edge writes past the array and fails
                // before the count check below.
                if (count[f[k]]++ == 0) opposite[f[k]] = new int[2];
                opposite[f[k]][count[f[k]] - 1] = opposite_vertex[k];
            }
        }
        // Face areas must add up to the outline's area, within a relative 1e-9.
        assertEquals(polygon_area(points), sum, 1e-9 * sum);
        for (int i = 0; i < edges.size(); i++) {
            // Outline edges border exactly one face and inner edges exactly two, so only inner
            // edges get the angle check.
            assertEquals(i < n ? 1 : 2, count[i], "faces at edge " + i);
            if (i < n) continue;
            int[] e = (int[])edges.elementAt(i);
            Vertex2D a = (Vertex2D)points.elementAt(e[0]), b = (Vertex2D)points.elementAt(e[1]);
            double sum_angles = angle((Vertex2D)points.elementAt(opposite[i][0]), a, b)
                + angle((Vertex2D)points.elementAt(opposite[i][1]), a, b);
            // An inner edge is Delaunay when the two angles facing it sum to at most pi; 1e-6
            // absorbs rounding on nearly cocircular points.
            assertTrue(sum_angles <= Math.PI + 1e-6, "edge " + e[0] + "-" + e[1] + " is not Delaunay");
        }
    }

    @Test
    void delaunay_covers_convex_and_concave_outlines_in_both_directions() {
        Vector[] outlines = {ellipse(), star(), l_shape()};
        for (Vector outline : outlines) {
            check_delaunay(outline);
            // Reverses the outline in place, so the second check sees the same points in the
            // opposite winding.
            Collections.reverse(outline);
            check_delaunay(outline);
        }
    }

    /** A closed stroke along the polygon with a point every 5 units, as a user draws it. */
    static Vector stroke_along(Vector polygon) {
        Vector points = new Vector();
        for (int i = 0; i <= polygon.size(); i++) {
            Vertex2D a = (Vertex2D)polygon.elementAt(i % polygon.size());
            if (i == polygon.size()) {
                // After the last side, a copy of the first vertex closes the stroke.
                points.addElement(new Vertex2D(a));
                break;
            }
            Vertex2D b = (Vertex2D)polygon.elementAt((i + 1) % polygon.size());
            // Each side is cut into ceil(length / 5) pieces, and its start point plus the inner
            // points are added. A side of 12 gives m = 3 and points at 0, 4 and 8 along it; the
            // end is left to the next side.
            int m = (int)Math.ceil(Vertex2D.distance(a, b) / 5);
            for (int j = 0; j < m; j++) points.addElement(Vertex2D.interpolate(a, b, (double)j / m));
        }
        return points;
    }

    /** Triangulates the area that a fill inside the stroke gives, as Area.generate_triangles does. */
    static void check_triangulation(Vector stroke, Vertex2D inside, double expected_area) {
        Vector strokes = new Vector();
        strokes.addElement(new Stroke(stroke));
        Area area = FloodFill.fill(inside, strokes);
        assertNotNull(area);
        double polygon_area = polygon_area(area.points);
        // Two percent slack, as the filled outline only follows the stroke approximately.
        assertEquals(expected_area, polygon_area, 0.02 * expected_area, "filled area");
        Vector triangles = Triangulation.triangulate(area.points);
        // Triangles here are triples of vertex indices, n - 2 of them for an outline of n points.
        assertEquals(area.points.size() - 2, triangles.size());
        double sum = 0;
        for (int t = 0; t < triangles.size(); t++) {
            int[] tri = (int[])triangles.elementAt(t);
            // Absolute areas, as this triangulator's winding is not checked.
            sum += Math.abs(cross((Vertex2D)area.points.elementAt(tri[0]), (Vertex2D)area.points.elementAt(tri[1]),
                (Vertex2D)area.points.elementAt(tri[2]))) / 2;
        }
        assertEquals(polygon_area, sum, 1e-9 * sum);
    }

    @Test
    void triangulation_covers_filled_areas() {
        // Three teeth 10 wide hang from a band from y 80 to 100, with gaps 80 deep between them.
        // The area is 50 * 100 - 2 * 10 * 80 = 3400, and the seed (5, 95) lies in the band.
        Vector comb = polygon(0, 0, 10, 0, 10, 80, 20, 80, 20, 0, 30, 0, 30, 80, 40, 80, 40, 0, 50, 0, 50, 100, 0, 100);
        check_triangulation(stroke_along(comb), new Vertex2D(5, 95), polygon_area(comb));
        Vector stroke = stroke_along(star());
        check_triangulation(stroke, new Vertex2D(200, 200), polygon_area(star()));
        Collections.reverse(stroke);
        check_triangulation(stroke, new Vertex2D(200, 200), polygon_area(star()));
    }
}
