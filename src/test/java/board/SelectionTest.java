/*
 * Drives DrawPanel's selection path. A control stroke either picks the stroke under a click or,
 * drawn as a closed curve, makes a lasso. The dragging and resizing calls then move the chosen
 * points in place. set_up points Main and the panel at one Record, View and canvas, then adds a
 * stroke through the origin and an area just below it. assert_moved compares each point with a
 * scaled and shifted copy of its earlier position.
 */
package board;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Point;
import java.util.Vector;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Selecting, dragging and resizing on the drawing board, through DrawPanel's own steps. */
class SelectionTest {
    /**
     * JUnit makes a new instance for each test method, so each test starts with a fresh panel.
     */
    DrawPanel panel = new DrawPanel();
    Stroke stroke;
    Area area;

    @BeforeEach
    void set_up() {
        Main.canvas = TestCanvas.get();
        Main.record = new Record();
        Main.view = new View(Main.record);
        panel.record = Main.record;
        panel.view = Main.view;
        panel.canvas = Main.canvas;
        // around the world origin: with a 0x0 canvas, only what covers it counts as visible
        stroke = new Stroke(BoardJobsTest.points(-30, -10, -10, -5, 10, 5, 30, 10));
        area = new Area(BoardJobsTest.points(-20, 15, 20, 15, 20, 35, -20, 35), new double[] {0, 0, 1});
        Main.record.addStroke(stroke);
        Main.record.addArea(area);
    }

    /**
     * Duplicates the points, because the moves change them in place and the test needs the earlier
     * positions to compare.
     */
    static Vector copy(Vector points) {
        return Stroke.get_duplicated_points(points);
    }

    // each point of after is c + scale * (point of before - c) + (dx, dy)
    static void assert_moved(Vector before, Vector after, Vertex2D c, double scale, double dx, double dy) {
        assertEquals(before.size(), after.size());
        for (int i = 0; i < before.size(); i++) {
            Vertex2D p = (Vertex2D) before.elementAt(i), q = (Vertex2D) after.elementAt(i);
            assertEquals(c.x + scale * (p.x - c.x) + dx, q.x, 1e-9);
            assertEquals(c.y + scale * (p.y - c.y) + dy, q.y, 1e-9);
        }
    }

    @Test
    void a_clicked_stroke_moves_by_the_drag_in_world_units() {
        Main.view.scale = 2; // mouse = 2 * world
        Vector stroke_points = copy(stroke.points), area_points = copy(area.points);
        Vertex2D click = new Vertex2D(0, 1);
        // Starting and finishing the control stroke at one point makes a click, which selects the
        // stroke passing near (0, 1).
        panel.start_control_stroke(click);
        panel.finish_control_stroke(click);
        assertNotNull(panel.selection);

        panel.start_dragging(new Point(0, 1));
        panel.dragging(new Point(3, 5));   // under 10 pixels: nothing moves yet
        assert_moved(stroke_points, stroke.points, new Vertex2D(), 1, 0, 0);
        // From (0, 1) to (40, 31) is (40, 30) in mouse pixels, which is (20, 15) in world units at
        // scale 2.
        panel.dragging(new Point(30, 21));
        panel.dragging(new Point(40, 31));
        panel.finish_dragging(new Point(40, 31));

        Stroke moved = (Stroke) Main.record.getStrokes().elementAt(0);
        assert_moved(stroke_points, moved.points, new Vertex2D(), 1, 20, 15);
        // The area was not selected, so it stays where it was.
        assert_moved(area_points, area.points, new Vertex2D(), 1, 0, 0);
        assertEquals(1, Main.record.getStrokes().size());
    }

    @Test
    void a_lasso_drags_its_stroke_and_area_and_resizes_them_about_its_centre() {
        Vector stroke_points = copy(stroke.points), area_points = copy(area.points);
        Vertex2D start = new Vertex2D(60, 0);
        panel.start_control_stroke(start);
        // A circle of radius 60 around the origin in 10-degree steps, ending back at start, takes
        // in the stroke and the whole area, whose farthest corner is about 40.3 away.
        for (int a = 10; a <= 360; a += 10)
            panel.extend_control_stroke(new Vertex2D(60 * Math.cos(Math.toRadians(a)), 60 * Math.sin(Math.toRadians(a))));
        panel.finish_control_stroke(start);
        assertNotNull(panel.lasso);
        assertTrue(panel.lasso.lasso_stroke.enclose(new Vertex2D(0, 0)));

        panel.start_dragging(new Point(0, 0));
        panel.dragging(new Point(20, -10));
        panel.finish_dragging(new Point(20, -10));
        // At the default view one mouse pixel moves one world unit, so both items move by exactly
        // (20, -10).
        assert_moved(stroke_points, stroke.points, new Vertex2D(), 1, 20, -10);
        assert_moved(area_points, area.points, new Vertex2D(), 1, 20, -10);

        stroke_points = copy(stroke.points);
        area_points = copy(area.points);
        panel.start_resizing(new Point(80, -10)); // on the lasso's right edge
        Vertex2D c = panel.lasso.center;
        // The centre has moved with the lasso from the origin to about (20, -10).
        assertEquals(20, c.x, 1);
        assertEquals(-10, c.y, 1);
        // Reflecting the centre through the grab point doubles its distance: about 120 against 60.
        Point p = new Point((int) (2 * 80 - c.x), (int) (2 * -10 - c.y)); // about twice as far from the centre
        panel.resizing(p);
        // The scale is recomputed from the rounded integer point, hence the 0.01 tolerance.
        double scale = Vertex2D.distance(c, new Vertex2D(p)) / Vertex2D.distance(c, new Vertex2D(80, -10));
        assertEquals(2, scale, 0.01);
        assert_moved(stroke_points, stroke.points, c, scale, 0, 0);
        assert_moved(area_points, area.points, c, scale, 0, 0);
    }
}
