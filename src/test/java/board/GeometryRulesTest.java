/*
 * Checks the board's plane geometry against hand-worked cases. Vector2D's three angle forms and
 * its rotations are tested, as are Edge2D's crossing rules and point distance and Area's enclosure
 * test. The last test covers StrokeAnalyzer's resampling of closed loops and DrawPanel's filter
 * for open strokes. points reuses BoardJobsTest's helper, and edge builds an Edge2D from four
 * coordinates.
 */
package board;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Vector;

import org.junit.jupiter.api.Test;

/** The geometry the board rests on: angles, segment crossing, enclosure, resampling. */
class GeometryRulesTest {
    static Vector points(double... xy) {
        return BoardJobsTest.points(xy);
    }

    static Edge2D edge(double x0, double y0, double x1, double y1) {
        return new Edge2D(new Vertex2D(x0, y0), new Vertex2D(x1, y1));
    }

    @Test
    void vector_angles_and_turns() {
        Vector2D a = new Vector2D(2, 0);
        Vector2D[] bs = {new Vector2D(0, 3), new Vector2D(-1, -1), new Vector2D(1, -2), new Vector2D(-4, 0.5)};
        for (Vector2D b : bs) {
            // For each b, rotating a by the measured angle must point along b: cross product 0,
            // dot product positive (not opposite), and length still 2.
            double angle = Vector2D.get_angle_360(a, b);
            assertTrue(angle >= 0 && angle < 360, "" + angle);
            Vector2D r = Vector2D.rotate(a, angle);
            assertEquals(0, Vector2D.cross_product(r, b), 1e-9);
            assertTrue(Vector2D.dot_product(r, b) > 0);
            assertEquals(2, r.length(), 1e-9);
        }
        assertEquals(90, Vector2D.get_angle_360(a, bs[0]), 1e-9);
        // (-1, -1) is 225 degrees counter-clockwise from (2, 0).
        assertEquals(225, Vector2D.get_angle_360(a, bs[1]), 1e-9);

        assertEquals(90, a.get_angle180(bs[0]), 1e-9);
        // get_angle180 is signed, so the 225 above becomes -135.
        assertEquals(-135, a.get_angle180(bs[1]), 1e-9);
        assertEquals(180, new Vector2D(-1, 0).get_angle180(new Vector2D(1, 0)), 1e-9); // atan2 gives -180 here
        // get_angle_PI is unsigned and in radians: 135 degrees is 3π/4.
        assertEquals(Math.PI * 3 / 4, Vector2D.get_angle_PI(a, bs[1]), 1e-9);

        // Turning from (2, 0) toward (0, 3) gives a positive cross product, 2 * 3 - 0 * 0 = 6.
        assertTrue(Vector2D.cross_product(a, bs[0]) > 0);
        // (3, 1) becomes (1, -3), that is (y, -x).
        Vector2D r90 = Vector2D.rotate90(new Vector2D(3, 1));
        assertEquals(1, r90.x, 1e-12);
        assertEquals(-3, r90.y, 1e-12);
    }

    @Test
    void edges_cross_only_when_each_splits_the_other() {
        Edge2D e = edge(0, 0, 10, 10);
        Vertex2D p = Edge2D.cross_point(e, edge(0, 10, 10, 0));
        assertEquals(5, p.x, 1e-9);
        assertEquals(5, p.y, 1e-9);
        assertFalse(Edge2D.cross(e, edge(20, 0, 30, 10)));     // apart
        assertFalse(Edge2D.cross(e, edge(10, 10, 20, 0)));     // touching at an end
        assertFalse(Edge2D.cross(e, edge(5, 5, 10, 0)));       // an end on the other
        assertFalse(Edge2D.cross(e, edge(1, 0, 11, 10)));      // parallel
        // f's line meets y = x at t 0.5, at (25, 25), beyond e's end at 10, so the lines meet but
        // the segments do not.
        Edge2D f = edge(20, 10, 30, 40);                      // splits the line of e, not e
        assertFalse(Edge2D.cross(e, f));
        assertNull(Edge2D.cross_point(e, f));

        Edge2D h = edge(0, 0, 10, 0);
        // Distance is to the nearest point of the segment, so beyond an end it is the distance to
        // that end: from (10, 0) to (13, 4) is 5.
        assertEquals(5, h.distance(new Vertex2D(13, 4)), 1e-9);  // beyond the end
        assertEquals(5, h.distance(new Vertex2D(-3, -4)), 1e-9); // beyond the start
        assertEquals(3, h.distance(new Vertex2D(4, -3)), 1e-9);
    }

    @Test
    void area_encloses_the_inside_of_a_concave_polygon_either_direction() {
        // a U: the notch between x 10 and 20 above y 10 is outside
        Vector u = points(0, 0, 30, 0, 30, 30, 20, 30, 20, 10, 10, 10, 10, 30, 0, 30);
        // The same polygon in the opposite order checks that enclosure does not depend on winding.
        Vector reversed = new Vector();
        for (int i = u.size() - 1; i >= 0; i--)
            reversed.addElement(u.elementAt(i));
        for (Vector polygon : new Vector[] {u, reversed}) {
            assertTrue(Area.enclose(polygon, new Vertex2D(5, 25)));
            assertTrue(Area.enclose(polygon, new Vertex2D(25, 25)));
            assertTrue(Area.enclose(polygon, new Vertex2D(15, 5)));
            // (15, 20) lies in the notch, between the arms.
            assertFalse(Area.enclose(polygon, new Vertex2D(15, 20)));
            assertFalse(Area.enclose(polygon, new Vertex2D(40, 5)));
            assertFalse(Area.enclose(polygon, new Vertex2D(15, -5)));
        }
        // a dangling spike at the start is trimmed
        Area spiked = new Area(points(0, 0, -10, -10, 0, 0, 30, 0, 30, 30, 0, 30), new double[] {0, 0, 0});
        // The six points lose (-10, -10) and the repeated (0, 0), leaving the square's four
        // corners.
        assertEquals(4, spiked.points.size());
    }

    /**
     * Allows each gap within 10% of unit, which lets 95 split into ten spans of 9.5 pass for 10.
     */
    static void assert_spacing(Vector points, int from, int to, double unit) {
        for (int i = from; i < to; i++) {
            double d = Vertex2D.distance((Vertex2D) points.elementAt(i), (Vertex2D) points.elementAt(i + 1));
            assertEquals(unit, d, unit * 0.1, "at " + i);
        }
    }

    @Test
    void resampling_keeps_ends_and_corners_and_spaces_by_the_unit() {
        // a closed loop as RigidPlugin.init_mesh passes it: dense, the first point repeated at the end
        Vector loop = StrokeAnalyzer.resample_by_length_loop_with_corners(BoardJobsTest.loop(2.5, 0, 0, 120, 0, 0, 60), 10);
        // 120 / 10 gives 12 spans, the hypotenuse √(120² + 60²) ≈ 134.2 gives 13 and 60 gives 6;
        // one more point closes the loop.
        assertEquals(1 + 12 + 13 + 6, loop.size()); // sides 120, 134.2 and 60
        assert_spacing(loop, 0, loop.size() - 1, 10);
        double[][] corners = {{0, 0}, {120, 0}, {0, 60}, {0, 0}};
        // The corners sit at indexes 0, 12, 12 + 13 = 25 and 25 + 6 = 31, the last repeating the
        // first.
        int[] at = {0, 12, 25, 31};
        for (int k = 0; k < 4; k++) {
            Vertex2D v = (Vertex2D) loop.elementAt(at[k]);
            assertEquals(corners[k][0], v.x, 1e-9);
            assertEquals(corners[k][1], v.y, 1e-9);
            // The first point is not checked for the corner flag.
            assertTrue(k == 0 || v.corner);
        }

        // an open L-shaped stroke as DrawPanel.finish_stroke filters it: sides 95 and 63
        Stroke l = new Stroke(points(0, 0, 95, 0, 95, 63));
        l = StrokeAnalyzer.resample_by_length(l, 1); // dense, as drawn
        // The counts below take UNIT_LENGTH as 10.
        Vector filtered = new DrawPanel().stroke_filter(l, DrawPanel.UNIT_LENGTH).points;
        // The filter keeps the stroke's own end objects, not copies.
        assertSame(l.firstPoint(), filtered.firstElement());
        assertSame(l.lastPoint(), filtered.lastElement());
        int corner = 0;
        while (!((Vertex2D) filtered.elementAt(corner)).corner)
            corner++;
        assertEquals(95, ((Vertex2D) filtered.elementAt(corner)).x, 1e-6);
        assertEquals(0, ((Vertex2D) filtered.elementAt(corner)).y, 1e-6);
        assertEquals(10, corner); // 95 / 10 rounds to 10 spans
        // Eleven points from 0 to the corner at index 10, then y 10 to 60 down the second side,
        // then the end at 63.
        assertEquals(10 + 6 + 1 + 1, filtered.size()); // then every 10 from the corner, and the end
        // The last gap, 60 to 63, is shorter than the unit, so the check stops one gap early.
        assert_spacing(filtered, 0, filtered.size() - 2, 10);
    }
}
