/*
 * Runs the drawing board's jobs on real objects and checks their output. A Record is written to a
 * temporary file and read back. FloodFill is given hand-built strokes. DrawPanel's tools are
 * driven through their start, move and finish calls on a panel from panel(). The SWF file is
 * parsed bit by bit, and an UndoStack is filled past its size. The helpers build point vectors:
 * points from flat x y pairs, loop as a closed polyline with even spacing. panel() points the
 * panel and Main's static canvas, record and view at the same objects, so code that goes through
 * Main sees what the test set up.
 */
package board;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The drawing board's jobs: save and load, fill, redraw, smooth, SWF export, undo. */
class BoardJobsTest {
    /**
     * JUnit makes a fresh directory for each test and deletes it afterwards, so files saved by
     * different tests never meet.
     */
    @TempDir
    Path dir;

    /**
     * Reads the values two at a time, so points(10, 20, 40, 20) gives (10, 20) then (40, 20); an
     * odd count throws at xy[i + 1].
     */
    static Vector points(double... xy) {
        Vector v = new Vector();
        for (int i = 0; i < xy.length; i += 2)
            v.addElement(new Vertex2D(xy[i], xy[i + 1]));
        return v;
    }

    // a closed polyline through the corners x y ..., a point about every step, the first repeated at the end
    static Vector loop(double step, double... xy) {
        Vector v = new Vector();
        for (int k = 0; k < xy.length; k += 2) {
            // The modulo wraps the last corner back to the first, so the final side closes the
            // polygon.
            Vertex2D p = new Vertex2D(xy[k], xy[k + 1]), q = new Vertex2D(xy[(k + 2) % xy.length], xy[(k + 3) % xy.length]);
            // Each side gets round(length / step) points, from p inclusive to q exclusive, so a
            // side of 100 at step 10 gives ten points spaced exactly 10; a side shorter than half
            // a step adds none.
            long m = Math.round(Vertex2D.distance(p, q) / step);
            for (int i = 0; i < m; i++)
                v.addElement(Vertex2D.interpolate(p, q, (double) i / m));
        }
        // A fresh copy of the first corner, not the same object, ends the loop.
        v.addElement(new Vertex2D(xy[0], xy[1]));
        return v;
    }

    /**
     * Compares by value within 1e-9, so a loaded copy matches the saved points without being the
     * same objects.
     */
    static void assert_same_points(Vector expected, Vector actual) {
        assertEquals(expected.size(), actual.size());
        for (int i = 0; i < expected.size(); i++) {
            Vertex2D p = (Vertex2D) expected.elementAt(i), q = (Vertex2D) actual.elementAt(i);
            assertEquals(p.x, q.x, 1e-9);
            assertEquals(p.y, q.y, 1e-9);
        }
    }

    // n bits from bit position from, most significant first
    static long bits(byte[] b, int from, int n) {
        long v = 0;
        for (int i = from; i < from + n; i++)
            v = v << 1 | (b[i >> 3] >> (7 - (i & 7)) & 1);
        return v;
    }

    // a panel on an empty record, joined to Main as the program joins them
    static DrawPanel panel() {
        DrawPanel panel = new DrawPanel();
        // Each chained assignment gives the panel and Main one shared object; TestCanvas.get
        // returns the same canvas every call.
        Main.canvas = panel.canvas = TestCanvas.get();
        Main.record = panel.record = new Record();
        Main.view = panel.view = new View(panel.record);
        return panel;
    }

    @Test
    void record_save_then_load_gives_the_same_strokes_and_areas() throws IOException {
        Record record = new Record();
        record.addStroke(new Stroke(points(10, 20, 40, 20, 40.5, 61.25)));
        record.addStroke(new Stroke(points(-3, 7, 2, 1)));
        record.addArea(new Area(points(0, 0, 30, 0, 30, 30, 0, 30), new double[] {0.25, 0.5, 1}));
        String file = dir.resolve("drawing.txt").toString();
        record.save(file);

        List<String> lines = Files.readAllLines(Path.of(file));
        assertEquals("stroke", lines.get(0));
        // After the first absolute point come differences: 40 - 10 = 30, 20 - 20 = 0, 40.5 - 40 =
        // 0.5, 61.25 - 20 = 41.25.
        assertTrue(lines.get(1).startsWith("10.0 20.0 30.0 0.0 0.5 41.25"), lines.get(1)); // x y, then dx dy
        // Each item takes a header line and then its point line, so the two strokes fill indexes 0
        // to 3 and the area's header is at 4, its colour at 5.
        assertEquals("area", lines.get(4));
        assertEquals("0.25 0.5 1.0", lines.get(5));

        Record loaded = new Record();
        loaded.load(file);
        assertEquals(2, loaded.getStrokes().size());
        assertEquals(1, loaded.getAreas().size());
        for (int i = 0; i < 2; i++)
            assert_same_points(((Stroke) record.getStrokes().elementAt(i)).points, ((Stroke) loaded.getStrokes().elementAt(i)).points);
        Area area = (Area) loaded.getAreas().elementAt(0);
        assert_same_points(((Area) record.getAreas().elementAt(0)).points, area.points);
        assertArrayEquals(new double[] {0.25, 0.5, 1}, area.color);
    }

    @Test
    void fill_inside_a_closed_stroke_gives_an_area_and_outside_none() {
        Vector strokes = new Vector();
        // The outer square's sides are 100 long, stepped every 10; the small square spans x 50..80
        // and y 30..60.
        strokes.addElement(new Stroke(loop(10, 0, 0, 100, 0, 100, 100, 0, 100)));
        strokes.addElement(new Stroke(loop(3, 50, 30, 80, 30, 80, 60, 50, 60))); // a hole, first met by the ray from the point
        Area area = FloodFill.fill(new Vertex2D(20, 50), strokes);
        assertNotNull(area);
        // The area holds the brush colour array itself, not a copy.
        assertSame(DrawPanel.brushColor, area.color);
        assertTrue(area.enclose(new Vertex2D(10, 90)));
        assertTrue(area.enclose(new Vertex2D(95, 5)));
        assertFalse(area.enclose(new Vertex2D(105, 50)));
        // (65, 45) lies inside the hole, so the area leaves it out.
        assertFalse(area.enclose(new Vertex2D(65, 45)));

        assertNull(FloodFill.fill(new Vertex2D(-50, 40), strokes)); // the ray meets both squares, neither encloses it
        assertNull(FloodFill.fill(new Vertex2D(50, 140), strokes)); // the ray meets nothing

        // a hole too long to trace (past 500 points) is left out, and the fill still succeeds
        strokes.addElement(new Stroke(loop(0.1, 15, 70, 40, 70, 40, 85, 15, 85)));
        area = FloodFill.fill(new Vertex2D(20, 50), strokes);
        assertNotNull(area);
        assertTrue(area.enclose(new Vertex2D(5, 90)));
    }

    @Test
    void redraw_from_a_stroke_end_onto_another_stroke_joins_the_rest_of_it_at_the_new_end() {
        DrawPanel panel = panel();
        Vector a = new Vector(), b = new Vector();
        for (int i = 0; i <= 10; i++) {
            a.addElement(new Vertex2D(10 * i, 0));
            b.addElement(new Vertex2D(150, 100 - 10 * i)); // upwards: index 10 at y 0
        }
        panel.record.addStroke(new Stroke(a));
        panel.record.addStroke(new Stroke(b));
        // from the middle of the first stroke past its end, then down the second to y 50
        panel.start_redrawing(new Vertex2D(50, 0));
        for (int x = 55; x <= 150; x += 5)
            panel.redrawing(new Vertex2D(x, 0));
        for (int y = 5; y <= 50; y += 5)
            panel.redrawing(new Vertex2D(150, y));
        panel.finish_redrawing(new Vertex2D(150, 50));

        // The redraw merges the two strokes into one.
        assertEquals(1, panel.record.getStrokes().size());
        Vector points = ((Stroke) panel.record.getStrokes().elementAt(0)).points;
        assertEquals(0, ((Vertex2D) points.firstElement()).x, 1e-9);
        // Stroke b runs from y 100 down to y 0. Its upper part, from y 50 to 0, is replaced, so
        // the y 100 end is kept.
        assertEquals(100, ((Vertex2D) points.lastElement()).y, 1e-9); // the second stroke's far end
        // The input points are 10 apart and the drag moves 5 at a time, so any gap of 15 or more
        // means the join skipped ground.
        for (int i = 0; i + 1 < points.size(); i++)
            assertTrue(Vertex2D.distance((Vertex2D) points.elementAt(i), (Vertex2D) points.elementAt(i + 1)) < 15, "jump at " + i);
    }

    @Test
    void rubbing_a_zigzag_stroke_with_the_smooth_tool_flattens_it() {
        DrawPanel panel = panel();
        Vector points = new Vector();
        // The points lie 10 apart along x 0..200 and alternate y 6 and -6.
        for (int i = 0; i <= 20; i++)
            points.addElement(new Vertex2D(10 * i, i % 2 == 0 ? 6 : -6));
        panel.record.addStroke(new Stroke(points));
        // pressed away from the ends (so it rubs, not pulls), then back and forth along the stroke
        panel.start_smoothing(new Vertex2D(100, 0));
        // Each pass rubs right to 180, back to 20, then returns to 100, so the whole middle is
        // rubbed in both directions.
        for (int pass = 0; pass < 5; pass++) {
            for (int x = 100; x <= 180; x += 5)
                panel.smoothing(new Vertex2D(x, 0));
            for (int x = 180; x >= 20; x -= 5)
                panel.smoothing(new Vertex2D(x, 0));
            for (int x = 20; x <= 100; x += 5)
                panel.smoothing(new Vertex2D(x, 0));
        }
        panel.finish_smoothing();

        double mean = 0;
        // Only points 2..18 count, keeping clear of the ends; dividing each by 17 makes the sum
        // the mean.
        for (int i = 2; i <= 18; i++)
            mean += Math.abs(((Vertex2D) points.elementAt(i)).y) / 17;
        assertTrue(mean < 3, "mean distance from the axis " + mean); // 6 before
    }

    @Test
    void swf_store_writes_one_placed_shape_per_area_and_stroke() throws IOException {
        Record record = new Record();
        record.addArea(new Area(points(0, 0, 100, 0, 100, 50), new double[] {1, 0, 0}));
        record.addStroke(new Stroke(points(10, 10, 60, 40)));
        record.addStroke(new Stroke(points(20, 5, 30, 45, 110, 20))); // radius 4: to x 114
        // Swf.FILENAME is static; the finally block puts it back even if store throws, so other
        // tests see the usual value.
        String saved = Swf.FILENAME;
        File file = dir.resolve("out.swf").toFile();
        Swf.FILENAME = file.getPath();
        try {
            Swf.store(record);
        } finally {
            Swf.FILENAME = saved;
        }

        ByteBuffer in = ByteBuffer.wrap(Files.readAllBytes(file.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        byte[] h = in.array();
        // "FWS" marks an uncompressed SWF, the fourth byte is the version, and bytes 4..7 hold the
        // file length as a little-endian int.
        assertEquals("FWS", new String(h, 0, 3));
        assertEquals(5, h[3]);
        assertEquals(file.length(), in.getInt(4));
        // The RECT starts at byte 8, bit 64; its first five bits give the width of each of its
        // four fields.
        int nbits = (int) bits(h, 64, 5); // the frame-size RECT: xmin xmax ymin ymax
        assertEquals(0, bits(h, 69, nbits));
        assertEquals(11500, bits(h, 69 + nbits, nbits)); // (114 + 1) * 100 twips
        // The third field, ymin, is skipped. ymax comes from the area's lowest point: (50 + 1) *
        // 100, since the strokes reach at most 45 + 4.
        assertEquals(5100, bits(h, 69 + 3 * nbits, nbits));
        // The RECT takes 5 + 4 * nbits bits rounded up to whole bytes. With nbits 15 that is 9
        // bytes, so reading resumes at 8 + 9 + 4 = 21.
        in.position(8 + (5 + 4 * nbits + 7) / 8 + 4); // then frame rate and count

        List<Integer> codes = new ArrayList<>();
        int code;
        do {
            // A tag header is 16 bits: the top 10 hold the code and the low 6 the length. A length
            // of 0x3f means a 32-bit length follows.
            int u16 = in.getShort() & 0xffff, length = u16 & 0x3f;
            if (length == 0x3f)
                length = in.getInt();
            code = u16 >> 6;
            in.position(in.position() + length);
            // Tag 69 is left out of the list, so the comparison holds whether or not it is
            // written.
            if (code != 69)
                codes.add(code);
        } while (code != 0);
        // Background colour (9), then a define (2) and place (4) pair for the area and for each
        // stroke, then show frame (1) and end (0).
        assertEquals(List.of(9, 2, 4, 2, 4, 2, 4, 1, 0), codes);
    }

    @Test
    void undo_stack_pops_in_reverse_then_null_and_drops_the_oldest_when_full() {
        UndoStack stack = new UndoStack(3);
        // Popping an empty stack gives null rather than throwing.
        assertNull(stack.pop());
        Record a = new Record(), b = new Record(), c = new Record();
        stack.push(a);
        stack.push(b);
        assertSame(b, stack.pop());
        assertSame(a, stack.pop());
        assertNull(stack.pop());

        stack.push(a);
        stack.push(b);
        stack.push(c); // holds size - 1 records: a goes
        assertSame(c, stack.pop());
        assertSame(b, stack.pop());
        assertNull(stack.pop());
    }
}
