/*
 * Maps strokes and areas between three coordinate spaces and uses that mapping to draw, pick and
 * cull. World coordinates are the stored drawing, mouse coordinates are canvas pixels with the
 * origin at the upper left, and screen coordinates are OpenGL's with the origin at the lower left.
 * World to mouse subtracts position and then multiplies by scale, and mouse to screen flips y
 * against the canvas height. paint recomputes visible_strokes on every call before drawing
 * strokes. Stroke picking compares in mouse coordinates, while area picking compares in world
 * coordinates.
 */
package board;

import java.awt.Point;
import java.util.Vector;

import net.java.games.jogl.GL;

/**
 * The view model. Determines what should be displayed.
 *
 */
public class View
{
    /**
     * When true, paint overlays debug geometry: Area.debug_points, the centerline and points of
     * every visible stroke, and FloodFill.gaps in yellow.
     */
    public static boolean SHOW_SKELETON = false;
    /**
     * World point that maps to mouse (0,0); together with scale it defines the camera.
     */
    Vertex2D position = new Vertex2D(0, 0);
    /**
     * Mouse pixels per world unit; the inverse conversions divide by it, so it must not be zero.
     */
    public double scale = 1.0;
    Record record;
    /**
     * Replaced wholesale on each paint, so it reflects the strokes that were on screen at the last
     * paint.
     */
    Vector visible_strokes = new Vector();
    boolean show_frame = false;
    /**
     * Frame size in world units, used by reset_camera to centre the view and by draw_frame to
     * outline it.
     */
    int frame_width = 1024, frame_height = 768;

    public Vector get_visible_areas()
    {
        return record.getAreas();
    }
    /**
     * Finds all the strokes that the strokes crosses
     */
    public Vector find_crossing_strokes(Stroke control_stroke)
    {
        Vector crossing_strokes = new Vector();
        // all the original strokes are stored in Main.record.
        // I can't just iterate over strokes in View, since only the
        // visible ones are stored there.
        Vector strokes = Main.record.getStrokes();
        // Each stroke from Main.record is converted to mouse coordinates before the intersects
        // test, so control_stroke must be in mouse coordinates; the returned vector holds the
        // original world strokes.
        for (int i = 0; i < strokes.size(); i++)
        {
            Stroke s = (Stroke) strokes.elementAt(i);
            Stroke ss = world_coords_to_mouse_coords(s); // convert to mouse
                                                         // coordinates

            if (control_stroke.intersects(ss)) crossing_strokes.addElement(s);
        }
        return crossing_strokes;
    }
    /**
     * A stroke under the point takes priority over an area; the result is a Stroke, an Area or
     * null.
     */
    public Object pick(Vertex2D p)
    {
        Stroke stroke = pick_stroke(p);
        if (stroke != null) return stroke;
        Area area = pick_area(p);
        if (area != null) return area;
        return null;
    }
    /**
     * Returns the stroke closest to the given point. The point should be in
     * mouse coordinates.
     */
    public Stroke pick_stroke(Vertex2D p)
    {
        // The starting minimum doubles as the pick threshold. A stroke wins only if its distance
        // minus its scaled radius is below 10 mouse pixels, e.g. distance 12 with radius 4 gives
        // 8, which is picked. Because the test is strict, ties keep the earlier stroke.
        double min = 10;
        Stroke stroke = null;

        Vector strokes = record.getStrokes();
        for (int i = 0; i < strokes.size(); i++)
        {
            Stroke s = (Stroke) strokes.elementAt(i);
            Stroke ss = world_coords_to_mouse_coords(s); // convert to mouse
                                                         // coordinates

            double d = ss.distance(p) - ss.radius;
            if (d < min)
            {
                stroke = s;
                min = d;
            }
        }

        // The pick_stroke method computes minimal distance as a side effect.
        if (stroke != null) stroke.temp_distance = min;

        return stroke;
    }

    public View(Record record)
    {
        this.record = record;
    }

    public void reset_camera()
    {
        scale = 1;
        // Centres the frame on the canvas at scale 1. For an 800x600 canvas and a 1024x768 frame,
        // position becomes (-400+512, -300+384) = (112, 84), so the frame centre (512, 384) maps
        // to mouse (400, 300). Both halvings use integer division.
        position.x = -Main.canvas.getSize().width
                / 2 + frame_width / 2;
        position.y = -Main.canvas.getSize().height
                / 2 + frame_height / 2;
    }

    public void paint(GL gl)
    {
        // draw areas
        Vector areas = record.getAreas();
        for (int i = 0; i < areas.size(); i++)
        {
            Area area = (Area) areas.elementAt(i);
            area.paint(gl, this);
        }

        // Culling happens before stroke drawing, so strokes outside the canvas are never converted
        // for GL output.
        visible_strokes = get_visible_strokes();

        // paint the strokes
        for (int i = 0; i < visible_strokes.size(); i++)
        {
            Stroke stroke = (Stroke) visible_strokes.elementAt(i);
            Stroke screen_stroke = world_coords_to_screen_coords(stroke);
            // Color components run from 0 to 255, so they are divided to the 0 to 1 range that
            // glColor3d takes.
            gl.glColor3d((double) stroke.color.getRed() / 255,
                    (double) stroke.color.getGreen() / 255,
                    (double) stroke.color.getBlue() / 255);
            Graphics2.drawWideStroke(gl, screen_stroke.points, screen_stroke.radius);
        }

        if (show_frame) draw_frame(gl);

        if (SHOW_SKELETON)
        {
            gl.glColor3d(255, 255, 255);

            if (Area.debug_points != null)
            {
                Stroke stroke = new Stroke(Area.debug_points);
                Stroke screen_stroke = world_coords_to_screen_coords(stroke);
                Graphics2.drawLine(gl, screen_stroke.points, 1.0);
                for (int j = 0; j < screen_stroke.points.size(); j++)
                {
                    Vertex2D v = (Vertex2D) screen_stroke.points.elementAt(j);
                    v.depth = 1;
                    new Circle2D(v, 2.0).display(gl);
                }
            }

            for (int i = 0; i < visible_strokes.size(); i++)
            {
                Stroke stroke = (Stroke) visible_strokes.elementAt(i);
                Stroke screen_stroke = world_coords_to_screen_coords(stroke);
                Graphics2.drawLine(gl, screen_stroke.points, 1.0);
                for (int j = 0; j < screen_stroke.points.size(); j++)
                {
                    Vertex2D v = (Vertex2D) screen_stroke.points.elementAt(j);
                    v.depth = 1;
                    new Circle2D(v, 1.0).display(gl);
                }
            }

            gl.glColor3d(255, 255, 0);
            for (int i = 0; i < FloodFill.gaps.size(); i++)
            {
                Stroke stroke = (Stroke) FloodFill.gaps.elementAt(i);
                Stroke screen_stroke = world_coords_to_screen_coords(stroke);
                Graphics2.drawLine(gl, screen_stroke.points, 1.0);
            }
        }
    }

    /**
     * Draw the bounding rect of the frame.
     */
    public void draw_frame(GL gl)
    {
        // vs[4] repeats vs[0] so that the four GL_LINES segments, each from vs[i] to vs[i+1],
        // close the rectangle.
        Vertex2D[] vs = new Vertex2D[5];
        vs[0] = world_coords_to_screen_coords(new Vertex2D(0.0, 0.0));
        vs[1] = world_coords_to_screen_coords(new Vertex2D(frame_width, 0.0));
        vs[2] = world_coords_to_screen_coords(new Vertex2D(frame_width, frame_height));
        vs[3] = world_coords_to_screen_coords(new Vertex2D(0.0, frame_height));
        vs[4] = vs[0];
        gl.glColor3d(0, 0, 0);
        gl.glBegin(gl.GL_LINES);
        for (int i = 0; i < 4; i++)
        {
            gl.glVertex2d(vs[i].x, vs[i].y);
            gl.glVertex2d(vs[i + 1].x, vs[i + 1].y);
        }
        gl.glEnd();
    }

    public Stroke mouse_coords_to_screen_coords(Stroke stroke)
    {
        Vector new_points = new Vector();
        for (int i = 0; i < stroke.points.size(); i++)
        {
            Vector2D v = mouse_coords_to_screen_coords((Vertex2D) stroke.points.elementAt(i));
            new_points.addElement(v);
        }
        // Only the y flip applies here, with no scale or offset.
        return new Stroke(new_points, stroke);
    }

    /**
     * Converts a point with mouse coordinates (0,0 in upper left corner) into
     * OpenGL coordinates (0,0 in the lower left corner).
     */
    public Vertex2D mouse_coords_to_screen_coords(Vertex2D v)
    {
        // The y flip against canvas height, e.g. mouse y 100 on a 600-pixel-high canvas becomes
        // screen y 500; x is unchanged.
        return new Vertex2D(v.x, Main.canvas.getSize().height
                - v.y, v.depth);
    }

    public Vertex2D mouse_coords_to_screen_coords(Point v)
    {
        return new Vertex2D(v.x, Main.canvas.getSize().height
                - v.y);
    }

    public Area pick_area(Vertex2D p)
    {
        // Areas are tested in world coordinates, so the mouse point is converted once, rather than
        // converting every area as pick_stroke does with strokes.
        p = mouse_coords_to_world_coords(p);

        Vector areas = record.getAreas();

        // looping from the end, so the most recently added area wins
        for (int i = areas.size() - 1; i >= 0; i--)
        {
            Area area = (Area) areas.elementAt(i);
            if (area.enclose(p)) return area;
        }

        return null;
    }

    public void draw_mouse_stroke(Stroke stroke, GL gl)
    {
        // A stroke still being drawn with the mouse is already in mouse coordinates, so it needs
        // only the y flip and not the camera transform.
        Stroke screen_stroke = mouse_coords_to_screen_coords(stroke);
        gl.glColor3d((double) stroke.color.getRed() / 255,
                (double) stroke.color.getGreen() / 255,
                (double) stroke.color.getBlue() / 255);
        Graphics2.drawWideStroke(gl, screen_stroke.points,
                screen_stroke.radius);
    }

    public Stroke world_coords_to_mouse_coords(Stroke stroke)
    {
        Vector new_points = new Vector();
        for (int i = 0; i < stroke.points.size(); i++)
        {
            Vector2D v = world_coords_to_mouse_coords((Vertex2D) stroke.points.elementAt(i));
            new_points.addElement(v);
        }
        // The radius is multiplied by scale along with the points, so stroke width grows and
        // shrinks with zoom.
        return new Stroke(new_points, stroke.radius * scale,
                stroke.color);
    }

    public Stroke world_coords_to_screen_coords(Stroke stroke)
    {
        Vector new_points = new Vector();
        for (int i = 0; i < stroke.points.size(); i++)
        {
            Vector2D v = world_coords_to_screen_coords((Vertex2D) stroke.points.elementAt(i));
            new_points.addElement(v);
        }
        return new Stroke(new_points, stroke.radius * scale,
                stroke.color);
    }

    public Vertex2D world_coords_to_screen_coords(Vertex2D v)
    {
        // The order matters: offset and scale are applied in the top-left mouse space first, and
        // the flip comes last.
        v = world_coords_to_mouse_coords(v);
        v = mouse_coords_to_screen_coords(v);
        return v;
    }

    public Vertex2D world_coords_to_mouse_coords(Vertex2D v)
    {
        // Example with position (112, 84) and scale 2: world (162, 84) becomes mouse ((162-112)*2,
        // 0) = (100, 0).
        return new Vertex2D((v.x - position.x) * scale,
                (v.y - position.y) * scale,
            v.depth);
    }

    public Vertex2D mouse_coords_to_world_coords(Vertex2D v)
    {
        // Exact inverse of world_coords_to_mouse_coords: divide by scale, then add position back,
        // so mouse (100, 0) returns to (162, 84) in the example above.
        return new Vertex2D((v.x) / scale + position.x,
                (v.y) / scale + position.y, v.depth);
    }

    public Vertex2D mouse_coords_to_world_coords(Point p)
    {
        return new Vertex2D((p.x) / scale + position.x,
                (p.y) / scale + position.y);
    }

    /**
     * Translates distance in screen pixels into logical coordinate units.
     */
    public double screen_coords_to_world_coords(double d)
    {
        // Only scales a length and ignores position, because distances do not depend on the camera
        // offset.
        return d / scale;
    }

    /**
     * Returns all the strokes that are visible on screen. The main purpose is
     * to avoid drawing the strokes that are invisible.
     */
    public Vector get_visible_strokes()
    {
        // The culling rectangle is the canvas size at the time of the call.
        int height = Main.canvas.getSize().height, width = Main.canvas.getSize().width;

        Vector strokes = record.getStrokes();
        Vector visible_strokes = new Vector();
        for (int i = 0; i < strokes.size(); i++)
        {
            Stroke stroke = (Stroke) strokes.elementAt(i);
            // A stroke is kept when its screen bounding box overlaps the canvas on both axes.
            // Because the comparisons are strict, a box exactly touching an edge counts as
            // outside.
            Stroke screen_stroke = world_coords_to_screen_coords(stroke);
            // check if inside the window
            if ((screen_stroke.bbox.y < height)
                    && (screen_stroke.bbox.y + screen_stroke.bbox.height > 0)
                    && (screen_stroke.bbox.x < width)
                    && (screen_stroke.bbox.x + screen_stroke.bbox.width > 0)) visible_strokes.addElement(stroke);
        }

        return visible_strokes;
    }

    public Stroke mouse_coords_to_world_coords(Stroke stroke)
    {
        Vector new_points = new Vector();
        for (int i = 0; i < stroke.points.size(); i++)
        {
            Vector2D v = mouse_coords_to_world_coords((Vertex2D) stroke.points.elementAt(i));
            new_points.addElement(v);
        }
        // The radius is divided by scale, the inverse of the mouse conversion, so a stroke drawn
        // with the mouse keeps its on-screen width once stored in world units.
        return new Stroke(new_points, stroke.radius / scale,
                stroke.color);
    }

}
