/*
 * Tests RigidPlugin on the figure in data/man.txt. It covers meshing inside the outline, pinning
 * and unpinning handles with clicks, and deforming the mesh by dragging a handle. Right-drags
 * paint stiff faces, a menu item toggles scale-adjust, and overlapping parts get depth layers.
 * Mouse events are built by hand and passed straight to the plug-in's listener methods, with no
 * window. The helpers measure triangle area, edge lengths and each face's stretch against its rest
 * lengths.
 */
package plugin;

import static org.junit.jupiter.api.Assertions.*;

import board.Stroke;
import board.TestCanvas;
import board.Vertex2D;
import board.View;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.Vector;

import org.junit.jupiter.api.Test;

import plugin.rigid.Edge;
import plugin.rigid.Face;
import plugin.rigid.MergeFindSet;
import plugin.rigid.Vertex;

class RigidPluginTest {
    // points of data/man.txt's outline (world = mouse coordinates: the view is not moved)
    static final double[] HEAD = {512, 105}, LEFT_FOOT = {451, 645}, RIGHT_FOOT = {572, 645},
        CHEST = {512, 250}, RIGHT_HAND = {663, 402};

    /** The plug-in as RigidPlugin.open sets it up, without a window. */
    static RigidPlugin open_man() {
        RigidPlugin rp = new RigidPlugin();
        rp.record = new board.Record();
        rp.record.load("data/man.txt");
        rp.view = new View(rp.record);
        rp.canvas = TestCanvas.get();
        // init_mesh comes after the view is set, because the view's scale sets the mesh spacing,
        // as the first test shows.
        rp.init_mesh();
        return rp;
    }

    static void mouse(RigidPlugin rp, int id, double x, double y, boolean right) {
        MouseEvent e = new MouseEvent(rp.canvas, id, 0,
            right ? InputEvent.BUTTON3_DOWN_MASK : InputEvent.BUTTON1_DOWN_MASK,
            (int)Math.round(x), (int)Math.round(y), 1, false, right ? MouseEvent.BUTTON3 : MouseEvent.BUTTON1);
        // Any id other than pressed or dragged goes to mouseReleased; the coordinates are rounded
        // to whole pixels.
        if (id == MouseEvent.MOUSE_PRESSED) rp.mousePressed(e);
        else if (id == MouseEvent.MOUSE_DRAGGED) rp.mouseDragged(e);
        else rp.mouseReleased(e);
    }

    static void click(RigidPlugin rp, double[] p) {
        mouse(rp, MouseEvent.MOUSE_PRESSED, p[0], p[1], false);
        mouse(rp, MouseEvent.MOUSE_RELEASED, p[0], p[1], false);
    }

    /** Presses at p, drags by (dx, dy) in ten steps and releases. */
    static void drag(RigidPlugin rp, double[] p, double dx, double dy, boolean right) {
        mouse(rp, MouseEvent.MOUSE_PRESSED, p[0], p[1], right);
        for (int i = 1; i <= 10; i++) {
            // The tenth step lands exactly on p + (dx, dy), where the release also happens.
            mouse(rp, MouseEvent.MOUSE_DRAGGED, p[0] + dx * i / 10, p[1] + dy * i / 10, right);
        }
        mouse(rp, MouseEvent.MOUSE_RELEASED, p[0] + dx, p[1] + dy, right);
    }

    static double area(Vertex2D a, Vertex2D b, Vertex2D c) {
        // Half the cross product, signed by the order of the points: (0, 0), (1, 0), (0, 1) gives
        // 0.5, the reverse order -0.5.
        return ((b.x - a.x) * (c.y - a.y) - (b.y - a.y) * (c.x - a.x)) / 2;
    }

    static double[] edge_lengths(RigidPlugin rp) {
        // Kept in mesh.edges order, so stretch can find an edge's rest length by indexOf.
        double[] lengths = new double[rp.mesh.edges.size()];
        for (int i = 0; i < lengths.length; i++) lengths[i] = ((Edge)rp.mesh.edges.elementAt(i)).length();
        return lengths;
    }

    /** Mean relative change of the face's edge lengths. */
    static double stretch(RigidPlugin rp, double[] rest, Face face) {
        double sum = 0;
        for (int j = 0; j < 3; j++) {
            Edge edge = face.edges[j];
            // An edge whose rest length is 10 and whose length is now 11 adds 0.1.
            sum += Math.abs(edge.length() / rest[rp.mesh.edges.indexOf(edge)] - 1);
        }
        return sum / 3;
    }

    @Test
    void man_is_meshed_with_front_facing_faces_covering_the_outline() {
        RigidPlugin rp = open_man();
        // The data file holds four strokes.
        assertEquals(4, rp.record.getStrokes().size());
        // More mesh vertices than outline points shows that vertices were added inside.
        assertTrue(rp.mesh.vertices.size() > rp.mesh.original_stroke.size(), "no inside vertices");
        double sum = 0;
        for (int i = 0; i < rp.mesh.faces.size(); i++) {
            Face face = (Face)rp.mesh.faces.elementAt(i);
            assertTrue(face.is_front_facing(), "face " + face);
            sum += Math.abs(area(face.get_vertex(0), face.get_vertex(1), face.get_vertex(2)));
        }
        Vector outline = rp.mesh.original_stroke;
        double outline_area = 0;
        // A fan of signed triangles from point 0 gives the outline's area even where it is
        // concave, since areas outside cancel.
        for (int i = 1; i < outline.size() - 1; i++) {
            outline_area += area((Vertex2D)outline.elementAt(0), (Vertex2D)outline.elementAt(i),
                (Vertex2D)outline.elementAt(i + 1));
        }
        // The faces cover the outline's area within a relative 1e-6.
        assertEquals(Math.abs(outline_area), sum, 1e-6 * sum);

        // zoomed in twice, the outline is spaced like the mesh: half as far in world units
        rp.view.scale = 2;
        rp.init_mesh();
        outline = rp.mesh.original_stroke;
        double length = 0;
        for (int i = 0; i < outline.size(); i++) {
            // The modulo adds the closing segment from the last point back to the first.
            length += Vertex2D.distance((Vertex2D)outline.elementAt(i), (Vertex2D)outline.elementAt((i + 1) % outline.size()));
        }
        // Mean outline spacing is UNIT_LENGTH / 2 in world units, give or take 0.5.
        assertEquals(RigidPlugin.UNIT_LENGTH / 2.0, length / outline.size(), 0.5);
    }

    /** Pins the left foot and bends the man by dragging his head; returns each face's stretch. */
    static double[] bend(RigidPlugin rp) {
        // Rest lengths are taken before the first click, while the mesh is still undeformed.
        double[] rest = edge_lengths(rp);
        click(rp, LEFT_FOOT);
        Vertex foot = rp.mesh.pick_vertex(new Vertex2D(LEFT_FOOT[0], LEFT_FOOT[1]));
        Vertex head = rp.mesh.pick_vertex(new Vertex2D(HEAD[0], HEAD[1]));
        Vertex2D foot0 = new Vertex2D(foot), head0 = new Vertex2D(head);
        // Dragging the head with the foot pinned adds a second handle, hence two pinned.
        drag(rp, HEAD, 250, 200, false);
        assertEquals(2, rp.pinned.size());
        // Pinned vertices follow the handles exactly: the foot stays put and the head moves by the
        // drag.
        assertEquals(foot0.x, foot.x, 1e-9);
        assertEquals(foot0.y, foot.y, 1e-9);
        assertEquals(head0.x + 250, head.x, 1e-9);
        assertEquals(head0.y + 200, head.y, 1e-9);
        double[] stretch = new double[rp.mesh.faces.size()];
        for (int i = 0; i < stretch.length; i++) stretch[i] = stretch(rp, rest, (Face)rp.mesh.faces.elementAt(i));
        return stretch;
    }

    static double mean(double[] values) {
        double sum = 0;
        for (double v : values) sum += v;
        return sum / values.length;
    }

    @Test
    void two_handle_drag_keeps_edge_lengths_stiff_faces_and_stretches_with_scale_adjust_off() {
        double[] plain = bend(open_man());
        // Without painting, faces stretch by under 6% on average.
        assertTrue(mean(plain) < 0.06, "mean stretch " + mean(plain));

        // right-drag across the waist (no handles yet) paints faces stiff
        RigidPlugin rp = open_man();
        // A right-drag from (470, 330) to (555, 330) crosses the waist.
        drag(rp, new double[] {470, 330}, 85, 0, true);
        Vector stiff = new Vector();
        for (int i = 0; i < rp.mesh.faces.size(); i++) {
            // These tests take weight 10000 to mark a painted face.
            if (((Face)rp.mesh.faces.elementAt(i)).weight == 10000) stiff.addElement(i);
        }
        assertTrue(stiff.size() >= 3, "painted " + stiff.size());
        double[] painted = bend(rp);
        for (int k = 0; k < stiff.size(); k++) {
            int i = (Integer)stiff.elementAt(k);
            // Painted faces must stretch by under 1% and by under a third of what the same face
            // stretched unpainted.
            assertTrue(painted[i] < 0.01 && painted[i] < plain[i] / 3,
                "face " + i + ": stiff " + painted[i] + ", plain " + plain[i]);
        }

        rp = open_man();
        rp.menuSelected("Scale-adjust on/off");
        double[] free = bend(rp);
        // With scale-adjust off, the mean stretch is more than twice that with it on.
        assertTrue(mean(free) > 2 * mean(plain), "scale-adjust off " + mean(free) + ", on " + mean(plain));
    }

    @Test
    void hand_dragged_across_the_body_gets_another_depth_than_the_body() {
        RigidPlugin rp = open_man();
        click(rp, LEFT_FOOT);
        click(rp, RIGHT_FOOT);
        click(rp, CHEST);
        // The right hand moves from (663, 402) to (440, 330), over the body, with both feet and
        // the chest pinned.
        drag(rp, RIGHT_HAND, -223, -72, false);
        int overlaps = 0;
        for (int i = 0; i < rp.mesh.faces.size(); i++) {
            for (int j = i + 1; j < rp.mesh.faces.size(); j++) {
                Face f = (Face)rp.mesh.faces.elementAt(i), g = (Face)rp.mesh.faces.elementAt(j);
                // Faces that are connected, or that don't overlap, are skipped; only separate
                // overlapping parts must be layered.
                if (f.is_connected_to(g) || !Face.intersects(f, g)) continue;
                overlaps++;
                double df = 0, dg = 0;
                for (int k = 0; k < 3; k++) {
                    df += f.get_vertex(k).depth;
                    dg += g.get_vertex(k).depth;
                }
                // Different depth sums show the two faces were given different layers.
                assertNotEquals(df, dg, 1e-9, "overlapping faces " + f + g);
            }
        }
        assertTrue(overlaps > 0, "the hand does not overlap the body");

        // a vertex on no face of the overlapping sets keeps no depth from earlier steps of the drag
        java.util.Set<Vertex> layered = new java.util.HashSet<>();
        // MergeFindSet.sets is static and still holds the face groups from the last drag step.
        for (int s = 0; s < MergeFindSet.sets.size(); s++) {
            Vector set = (Vector)MergeFindSet.sets.elementAt(s);
            for (int j = 0; j < set.size(); j++) {
                for (int k = 0; k < 3; k++) layered.add(((Face)set.elementAt(j)).get_vertex(k));
            }
        }
        for (int i = 0; i < rp.mesh.vertices.size(); i++) {
            Vertex v = (Vertex)rp.mesh.vertices.elementAt(i);
            // Any vertex outside those groups must have depth exactly 0.
            if (!layered.contains(v)) assertEquals(0, v.depth, "vertex " + i);
        }
    }

    @Test
    void clicks_pin_and_unpin_one_handle_translates_and_painting_needs_no_handles() {
        RigidPlugin rp = open_man();
        double[] before = positions(rp);
        // toggling scale-adjust without handles runs AdjustScale.update before any compile
        rp.menuSelected("Scale-adjust on/off");
        rp.menuSelected("Scale-adjust on/off");
        // Two toggles with no handles leave every vertex where it was.
        assertArrayEquals(before, positions(rp), 1e-9);

        click(rp, CHEST);
        assertEquals(1, rp.pinned.size());
        click(rp, CHEST);
        assertEquals(0, rp.pinned.size(), "a click on a handle removes it");

        Stroke stroke = (Stroke)rp.record.getStrokes().elementAt(0);
        // A copy, so that the value before the drag survives the in-place move.
        Vertex2D point = new Vertex2D((Vertex2D)stroke.points.elementAt(5));
        // With no pins, dragging the head adds one handle and shifts the whole mesh by (30, -20).
        drag(rp, HEAD, 30, -20, false);
        assertEquals(1, rp.pinned.size());
        double[] after = positions(rp);
        for (int i = 0; i < before.length; i += 2) {
            assertEquals(before[i] + 30, after[i], 1e-6);
            assertEquals(before[i + 1] - 20, after[i + 1], 1e-6);
        }
        Vertex2D moved = (Vertex2D)stroke.points.elementAt(5);
        assertEquals(point.x + 30, moved.x, 1e-6, "strokes follow the mesh");
        assertEquals(point.y - 20, moved.y, 1e-6);

        // with a handle, a right-drag paints nothing; without, it paints, and a right-click off the
        // figure clears (one on the figure paints the face under it)
        drag(rp, new double[] {500, 330}, 40, 0, true);
        assertEquals(0, stiff_count(rp));
        // The head's vertex has moved by the drag, so the click lands on the handle and removes
        // it.
        click(rp, new double[] {HEAD[0] + 30, HEAD[1] - 20});
        drag(rp, new double[] {500, 330}, 40, 0, true);
        assertTrue(stiff_count(rp) > 0);
        // A right press and release at (50, 50), off the figure, clears all painted faces.
        mouse(rp, MouseEvent.MOUSE_PRESSED, 50, 50, true);
        mouse(rp, MouseEvent.MOUSE_RELEASED, 50, 50, true);
        assertEquals(0, stiff_count(rp));
    }

    static double[] positions(RigidPlugin rp) {
        double[] xy = new double[rp.mesh.vertices.size() * 2];
        for (int i = 0; i < rp.mesh.vertices.size(); i++) {
            Vertex v = (Vertex)rp.mesh.vertices.elementAt(i);
            xy[2 * i] = v.x;
            xy[2 * i + 1] = v.y;
        }
        return xy;
    }

    static int stiff_count(RigidPlugin rp) {
        int count = 0;
        for (int i = 0; i < rp.mesh.faces.size(); i++) {
            // Any weight other than 1 counts as painted, whatever its value.
            if (((Face)rp.mesh.faces.elementAt(i)).weight != 1) count++;
        }
        return count;
    }
}
