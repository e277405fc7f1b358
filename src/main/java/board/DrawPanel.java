/*
 * Turns mouse and key input on a shared OpenGL canvas into drawn strokes, fills, selections, lasso
 * edits and camera moves over a Record that stores strokes and areas in world coordinates.
 * EventHandler receives the AWT events: on a press it picks an operation_status, and later drags
 * and releases are sent to the matching start, continue and finish methods of the panel. Most
 * edits push a duplicated Record onto the undo stack before they change anything, then call
 * repaint_all. repaint_all sets a flag so that display() rebuilds a compiled OpenGL list from
 * sub_record and record, and display() draws transient overlays on top of that list every frame.
 * open() attaches the listeners to the canvas and close() detaches them.
 */
package board;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.FileDialog;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.util.Calendar;
import java.util.Vector;

import net.java.games.jogl.GL;
import net.java.games.jogl.GLCanvas;
import net.java.games.jogl.GLDrawable;
import net.java.games.jogl.GLU;

/**
 * Registers itself with the canvas as the GL event listener, so the canvas calls back into init,
 * display, reshape and displayChanged.
 */
public class DrawPanel extends Plugin {

    /**
     * The (OpenGL) canvas this panel is drawn on.
     */
    GLCanvas canvas;

    /**
     * The scene data that has been drawn so far.
     */
    Record record;

    /**
     * A data structure used for drawing objects, which have been drawn and
     * converted to an OpenGL list.  By representing drawn objects by an OpenGL
     * list, we can render objects faster.
     */
    int glList = -1;

    /**
     * The OpenGL graphics context.
     */
    GL gl;
    /**
     * Reassigned from the drawable on every display call.
     */
    static GLU glu;

    /**
     * A flag that specifies whether to reconstruct the OpenGL list or not.
     */
    public boolean repaint_all;

    /**
     * An object that represents a virtual camera.  It is used to
     * convert from mouse coordinates to world coordinates.
     */
    View view;
    /**
     * Holds Record snapshots pushed by push_undo and restored by pop_undo.
     */
    UndoStack undoStack = new UndoStack(100);

    /**
     * Brush radius before scaling: start_stroke and the preview circle in display both multiply it
     * by view.scale. decrease_brush_size keeps it at 0.5 or above, and increase_brush_size sets no
     * upper limit.
     */
    double brush_size = 4;
    Color brush_color = Color.black;

    Stroke stroke = null;
    int previously_painted_index = 0;
    /**
     * Static RGB triple that pick_color replaces with the color array of the area it finds.
     */
    static public double[] brushColor = {1, 0, 0};
    /**
     * Last point drawn directly to the canvas in tablet mode, so the next segment starts where the
     * previous one ended.
     */
    Vertex2D prev_v = null;

    boolean clear_stroke;

    /**
     * Filtered stroke, in mouse coordinates, that was just finished. display() draws it once on
     * top of the old list and then requests a rebuild, so the stroke stays visible until the list
     * contains the world-coordinate copy in record.
     */
    Stroke newly_completed_stroke;
    /**
     * Resampling length given to stroke_filter, both for the live preview and for the stroke that
     * gets recorded.
     */
    public static int UNIT_LENGTH = 10;

    /**
     * Stays null until the first open(), so open() also uses it to tell whether one-time setup has
     * already run.
     */
    ColorPalette colorPalette = null;

    /**
     * Takes the shared record, canvas and view from Main and hooks this panel and its eventHandler
     * to the canvas. Only the first call builds the palette and cursors, sets the brush cursor and
     * resets the camera. Every call ends with a full rebuild of the list.
     */
    public void open() {
        record = Main.record;

        canvas = Main.canvas;
        view = Main.view;

        canvas.addGLEventListener(this);
        canvas.addMouseListener(eventHandler);
        canvas.addMouseMotionListener(eventHandler);
        canvas.addKeyListener(eventHandler);

        // Palette creation, cursor loading and the camera reset happen only once, however many
        // times the plugin is reopened.
        if (colorPalette == null) {
            init_colorPalette();
            init_cursors();
            Main.f.setCursor(brushCursor);

            view.reset_camera();
        }

        repaint_all();
    }

    void init_colorPalette() {
        colorPalette = new ColorPalette(Main.parentFrame);
    }

    public void show_palette() {
        colorPalette.show();
    }

    public void hide_palette() {
        colorPalette.hide();
    }

    /**
     * Clears the buffers and, if repaint_all is set, recompiles the display list. It then replays
     * the list and draws the overlays that change each frame: the live stroke, the just-finished
     * stroke, the lasso, the selection, the zoom marker and the brush circle.
     */
    public void display(GLDrawable drawable) {
        gl = drawable.getGL();
        glu = drawable.getGLU();

        gl.glClear(GL.GL_COLOR_BUFFER_BIT |
                GL.GL_DEPTH_BUFFER_BIT);

        // Only this branch walks the records, so ordinary repaint() calls just replay the compiled
        // list.
        if (repaint_all) {
            // free old contents (if necessary)
            if (glList != -1)
                gl.glDeleteLists(glList, 1);

            // create a new list
            glList = gl.glGenLists(1);

            // bind the list
            gl.glNewList(glList, GL.GL_COMPILE);
            {
                // The inactive layer is compiled first, so the active record is drawn over it.
                // view.record is left pointing at record afterwards.
                view.record = sub_record;
                view.paint(gl);

                view.record = record;
                view.paint(gl);
            }
            // finish creating the list
            gl.glEndList();

            // Cleared so later frames replay the list until someone calls repaint_all again.
            repaint_all = false;
        }

        // draw objects stored in the list
        gl.glCallList(glList);

        // The live stroke is resampled only for drawing. The raw points stay in stroke so later
        // drags keep adding to them.
        if (stroke != null)
            view.draw_mouse_stroke(stroke_filter(stroke, UNIT_LENGTH), gl);
        if (newly_completed_stroke != null)
            view.draw_mouse_stroke(newly_completed_stroke, gl);

        if (lasso != null)
            lasso.draw_lasso(gl);
        if (selection != null)
            selection.draw_selection(gl);

        if (operation_status == ZOOMING) {
            draw_zoom_center(gl);
        }

        // The brush preview circle appears only on desktop while the draw tool is idle. Its
        // radius, brush_size times view.scale, matches the radius start_stroke gives to new
        // strokes.
        if (Main.IS_TABLETPC == false) {
            if (current_tool == DRAW_TOOL && operation_status == NONE) {
                gl.glColor3d(brush_color.getRed() / 255.0, brush_color.getGreen() / 255.0, brush_color.getBlue() / 255.0);
                Circle2D circle2D = new Circle2D(view.mouse_coords_to_screen_coords(cursor_position), (brush_size * view.scale));
                circle2D.display(gl);
            }
        }
        repaint_all = false;

        // After one frame drawn from the mouse-coordinate copy, a rebuild is queued and the field
        // is cleared, so the next frame shows the stroke only from the list.
        if (newly_completed_stroke != null) {
            repaint_all();
            newly_completed_stroke = null;
        }
    }

    /**
     * Draws a red cross with arms 10 pixels long in each direction, centered on the point where
     * zooming began, converted from mouse to screen coordinates.
     */
    public void draw_zoom_center(GL gl) {
        gl.glColor3f(255.f, 0.f, 0.f);
        gl.glBegin(GL.GL_LINES);

        Vertex2D v = view.mouse_coords_to_screen_coords(new Vertex2D(start_p));
        int d = 10;
        gl.glVertex2d(v.x - d, v.y);
        gl.glVertex2d(v.x + d, v.y);
        gl.glVertex2d(v.x, v.y - d);
        gl.glVertex2d(v.x, v.y + d);

        gl.glEnd();
    }

    /**
     * Drops both references so later presses fall back to tool behavior, and restores the tool's
     * cursor, which start_control_stroke had replaced with the arrow.
     */
    public void clear_lasso_and_selection() {
        lasso = null;
        selection = null;

        Main.f.setCursor(cursors[current_tool]);
    }

    /**
     * Releases any existing selection, then builds a new one that holds every stroke and every
     * area in record.
     */
    public void select_all() {
        if (selection != null)
            selection.release();
        selection = new Selection(this);

        Vector strokes = record.getStrokes();
        for (int i = 0; i < strokes.size(); i++)
            selection.select_stroke((Stroke) strokes.elementAt(i));
        Vector areas = record.getAreas();
        for (int i = 0; i < areas.size(); i++)
            selection.select_area((Area) areas.elementAt(i));

        repaint_all();
    }


    /**
     * Keeps the previous tool so pick_color can return to it after one pick.
     */
    public void switch_tool(int new_tool) {
        prev_tool = current_tool;
        current_tool = new_tool;
        Main.f.setCursor(cursors[current_tool]);
        repaint();
    }

    /**
     * Initialization is left entirely to Plugin.
     */
    public void init(GLDrawable drawable) {
        super.init(drawable);
    }

    /**
     * Called back immediately after the <CODE>GLDrawable</CODE> has been
     * resized and right before the next call to the <CODE>display</CODE> method
     * of this listener. Needs to re-specify the OpenGL viewport and matrices.
     *
     * @param x      the X coordinate of the viewport rectangle
     * @param y      the Y coordinate of the viewport rectangle
     * @param width  the new width of the window
     * @param height the new height of the window
     */
    public void reshape(GLDrawable drawable,
                        int x,
                        int y,
                        int width,
                        int height) {
        // Sets up an orthographic projection one unit per pixel, with the origin at the
        // bottom-left of the drawable, so the overlays are drawn in screen pixels.
        System.out.println("reshape()");
        GL gl = drawable.getGL();
        GLU glu = drawable.getGLU();

        gl.glViewport(0, 0, width, height);
        gl.glMatrixMode(GL.GL_PROJECTION);
        gl.glLoadIdentity();
        glu.gluOrtho2D(0.0, drawable.getSize().width, 0.0, drawable.getSize().height);
    }

    public void displayChanged(GLDrawable drawable,
                               boolean modeChanged,
                               boolean deviceChanged) {
        System.out.println("displayChanged()");
    }

    /**
     * Draws two fixed line segments given in pixel coordinates.
     */
    protected void drawSomeLines(GL gl) {
        gl.glBegin(GL.GL_LINES);

        gl.glVertex2i(50, 200);
        gl.glVertex2i(75, 250);

        gl.glVertex2i(60, 200);
        gl.glVertex2i(85, 250);

        gl.glEnd();
    }

    /**
     * Last mouse point, used to compute the deltas for scrolling, dragging and zooming.
     */
    Point prev_p = new Point();

    /**
     * Picks up the same shared objects that open() reads again later.
     */
    DrawPanel() {
        record = Main.record;
        canvas = Main.canvas;
        view = Main.view;
    }

    /**
     * Only replays the existing list; use repaint_all when the records have changed.
     */
    public void repaint() {
        canvas.repaint();
    }

    public void repaint_all() {
        repaint_all = true;
        canvas.repaint();
    }

    /**
     * An empty stack gives null and nothing happens. Otherwise the snapshot is written into the
     * current Record object through record.set, so the reference held here and in Main stays the
     * same.
     */
    public void pop_undo() {
        Object object = undoStack.pop();
        if (object == null) return;
        record.set((Record) object);
        repaint_all();
    }

    /**
     * Removes exactly the listener objects that open() added, so the canvas stops sending events
     * here.
     */
    public void close() {
        canvas.removeGLEventListener(this);
        canvas.removeMouseListener(eventHandler);
        canvas.removeMouseMotionListener(eventHandler);
        canvas.removeKeyListener(eventHandler);
    }

    /**
     * Returns a resampled copy with points about unit_length apart that keeps corners. Reassigning
     * the parameter does not affect the caller's stroke.
     */
    public Stroke stroke_filter(Stroke stroke, int unit_length) {
        stroke = StrokeAnalyzer.resample_by_length_stable_with_corners(stroke, unit_length);
        return stroke;
    }

    /**
     * Converts the press point to world coordinates and takes the color of the first area in
     * record order that encloses it. The brush then takes that area's color array itself, not a
     * copy, and the tool switches back. If no area encloses the point, the spoit tool stays
     * active.
     */
    public void pick_color(Vertex2D v) {
        v = view.mouse_coords_to_world_coords(v);

        Vector areas = record.getAreas();

        for (int i = 0; i < areas.size(); i++) {
            Area area = (Area) areas.elementAt(i);

            if (area.enclose(v)) {
                brushColor = area.color;
                switch_tool(prev_tool);
                return;
            }
        }
    }

    /**
     * Shared listener for mouse, motion and key events. The state of the gesture is kept on the
     * panel it holds.
     */
    public static class EventHandler extends MouseAdapter implements MouseMotionListener, KeyListener {

        Point prev_p = new Point();
        /**
         * Last key pressed, held until keyReleased sets it to -1. While Z or X is held,
         * mousePressed treats the press as zoom or scroll whatever the current tool is.
         */
        int key_code;
        /**
         * Non-null for 200 ms after a key release. keyReleased uses it to spot a second release
         * close after the first.
         */
        ReleaseThread releaseThread;

        /**
         * Invoked when a mouse button is pressed on a component and then
         * dragged.  Mouse drag events will continue to be delivered to
         * the component where the first originated until the mouse button is
         * released (regardless of whether the mouse position is within the
         * bounds of the component).
         */
        public void mouseDragged(MouseEvent e) {
            // Records the cursor position and sends the drag to the operation chosen at press
            // time. With NONE, for example after a fill or spoit click, the drag does nothing.
            Point p = e.getPoint();
            panel.cursor_position.x = e.getX();
            panel.cursor_position.y = e.getY();

            Vertex2D v = new Vertex2D(p);

            switch (panel.operation_status) {
                case DRAWING:
                    panel.extend_stroke(v);
                    break;
                case SCROLLING:
                    panel.scrolling(p);
                    break;
                case CONTROL:
                    panel.extend_control_stroke(v);
                    break;
                case DRAGGING:
                    panel.dragging(p);
                    break;
                case SMOOTHING:
                    panel.smoothing(v);
                    break;
                case DEFORMING:
                    panel.deforming(p);
                    break;
                case ZOOMING:
                    panel.zooming(p);
                    break;
                case RESIZING:
                    panel.resizing(p);
                    break;
                case REDRAWING:
                    panel.redrawing(v);
                    break;
            }
        }

        /**
         * Invoked when the mouse cursor has been moved onto a component
         * but no buttons have been pushed.
         */
        public void mouseMoved(MouseEvent e) {
            // Only desktop mode tracks hover. Repainting while the draw tool is active moves the
            // brush circle.
            Point p = e.getPoint();
            if (Main.IS_TABLETPC == false) {
                panel.cursor_position.x = e.getX();
                panel.cursor_position.y = e.getY();

                if (panel.current_tool == DRAW_TOOL) {
                    panel.repaint();
                }
            }
        }

        /**
         * Invoked when a mouse button has been pressed on a component.
         */
        public void mousePressed(MouseEvent e) {
            // The checks run in priority order. A held Z or X key or the zoom and scroll tools
            // come first. Then a press within 10 pixels of the lasso edge resizes it, a press
            // inside the lasso drags it, and a hit on the selection drags the selection. After
            // that, select, erase, right-click or any active lasso or selection starts a control
            // stroke, and only then do the tool-specific actions run. Example: with a lasso active
            // and the draw tool, a click outside the lasso starts a control stroke, not a new
            // drawing.
            panel.right_button = (e.getModifiers() & InputEvent.BUTTON3_MASK) != 0;
            boolean shift = (e.getModifiers() & InputEvent.SHIFT_MASK) != 0;
            boolean alt = (e.getModifiers() & InputEvent.ALT_MASK) != 0;
            boolean ctrl = (e.getModifiers() & InputEvent.CTRL_MASK) != 0;

            Point p = e.getPoint();
            Vertex2D v = new Vertex2D(p);

            if (panel.current_tool == SCROLL_TOOL || key_code == KeyEvent.VK_X) {
                panel.operation_status = SCROLLING;
                panel.start_scrolling(p);
            } else if (panel.current_tool == ZOOM_TOOL || key_code == KeyEvent.VK_Z) {
                panel.operation_status = ZOOMING;
                panel.start_zooming(p);
            } else if (panel.lasso != null && panel.lasso.lasso_stroke.distance(v) < 10) {
                panel.operation_status = RESIZING;
                panel.start_resizing(p);
            } else if (panel.lasso != null && panel.lasso.lasso_stroke.enclose(v)) {
                panel.operation_status = DRAGGING;
                panel.start_dragging(p);
            } else if (panel.selection != null && panel.selection.pick(v) == true) {
                panel.operation_status = DRAGGING;
                panel.start_dragging(p);
            } else if (panel.current_tool == SELECT_TOOL || panel.current_tool == ERASE_TOOL || panel.right_button == true || panel.lasso != null || panel.selection != null) {
                panel.operation_status = CONTROL;
                panel.start_control_stroke(v);
                Main.f.setCursor(arrowCursor);
            } else if (panel.current_tool == FILL_TOOL) {
                // Fill and spoit act at once without setting an operation, so the drag and release
                // handlers ignore the rest of the gesture.
                panel.floodfill(v);
            } else if (panel.current_tool == SPOIT_TOOL) {
                panel.pick_color(v);
            } else if (panel.current_tool == SMOOTH_TOOL) {
                panel.operation_status = SMOOTHING;
                panel.start_smoothing(v);
            } else if (panel.current_tool == DEFORM_TOOL) {
                panel.operation_status = DEFORMING;
                panel.start_deforming(p);
            } else if (panel.current_tool == REDRAW_TOOL) {
                panel.operation_status = REDRAWING;
                panel.start_redrawing(v);
            } else {
                panel.operation_status = DRAWING;
                panel.start_stroke(v);
            }
        }

        /**
         * Invoked when a mouse button has been released on a component.
         */
        public void mouseReleased(MouseEvent e) {
            // Finishes the operation chosen at press time. DEFORMING, RESIZING and NONE have no
            // finish step here.
            Point p = e.getPoint();
            Vertex2D v = new Vertex2D(p);
            switch (panel.operation_status) {
                case DRAWING:
                    panel.finish_stroke(e.getPoint());
                    break;
                case SCROLLING:
                    panel.finish_scrolling(p);
                    break;
                case CONTROL:
                    panel.finish_control_stroke(v);
                    break;
                case DRAGGING:
                    panel.finish_dragging(p);
                    break;
                case SMOOTHING:
                    panel.finish_smoothing();
                    break;
                case ZOOMING:
                    panel.finish_zooming(p);
                    break;
                case REDRAWING:
                    panel.finish_redrawing(v);
                    break;
            }
            // Always reset, so the next drag cannot continue an operation that has ended.
            panel.operation_status = NONE;
            // Dropping the timer makes a pending MyTimer see that it is stale, because it checks
            // panel.timer == this before it switches into pull mode.
            panel.timer = null;
        }

        public void keyTyped(KeyEvent e) {
        }

        /**
         * key_code is stored before dispatch so mousePressed can read it. The Ctrl combinations
         * are checked before the plain letters, so Ctrl+Z undoes instead of choosing the zoom
         * tool, and Ctrl+S saves instead of choosing select.
         */
        public void keyPressed(KeyEvent e) {
            int code = e.getKeyCode();
            key_code = code;

            if (code == KeyEvent.VK_ESCAPE)
                Main.exit();
            else if (code == KeyEvent.VK_Z && (e.getModifiers() & KeyEvent.CTRL_MASK) != 0) {
                panel.pop_undo();
            } else if (code == KeyEvent.VK_D && (e.getModifiers() & KeyEvent.CTRL_MASK) != 0) {
                panel.duplicate();
            } else if (code == KeyEvent.VK_S && (e.getModifiers() & KeyEvent.CTRL_MASK) != 0) {
                panel.save();
            } else if (code == KeyEvent.VK_O && (e.getModifiers() & KeyEvent.CTRL_MASK) != 0) {
                panel.load();
            } else if (code == KeyEvent.VK_Z)
                panel.switch_tool(ZOOM_TOOL);
            else if (code == KeyEvent.VK_X)
                panel.switch_tool(SCROLL_TOOL);
            else if (code == KeyEvent.VK_F)
                panel.switch_tool(FILL_TOOL);
            else if (code == KeyEvent.VK_Q)
                panel.switch_tool(SMOOTH_TOOL);
            else if (code == KeyEvent.VK_S)
                panel.switch_tool(SELECT_TOOL);
            else if (code == KeyEvent.VK_D)
                panel.switch_tool(DRAW_TOOL);
            else if (code == KeyEvent.VK_E)
                panel.switch_tool(ERASE_TOOL);
            else if (code == KeyEvent.VK_P)
                panel.switch_tool(SPOIT_TOOL);
            else if (code == KeyEvent.VK_W)
                panel.switch_tool(REDRAW_TOOL);
            else if (code == KeyEvent.VK_DELETE || code == KeyEvent.VK_BACK_SPACE)
                panel.delete();
            else if (code == KeyEvent.VK_A && (e.getModifiers() & KeyEvent.CTRL_MASK) != 0) {
                panel.select_all();
            } else if (code == KeyEvent.VK_SPACE || code == KeyEvent.VK_C) {
                panel.show_palette();
            }
            else if (code == KeyEvent.VK_O) {

                View.SHOW_SKELETON = true;
                System.gc();
                panel.repaint_all();
            } else if (code == KeyEvent.VK_SEMICOLON || code == KeyEvent.VK_PLUS || code == KeyEvent.VK_EQUALS)
            {
                panel.increase_brush_size();
            } else if (code == KeyEvent.VK_MINUS)
            {
                panel.decrease_brush_size();
            } else if (code == KeyEvent.VK_D && (e.getModifiers() & KeyEvent.CTRL_MASK) != 0) {
                panel.duplicate();
            } else if (code == KeyEvent.VK_L)
                panel.toggle_layer();
        }

        /**
         * The first release starts a 200 ms ReleaseThread. A release that comes while that thread
         * is still pending, with the last key Z or X and no Ctrl, resets the camera. Example:
         * release Z, then release Z again 150 ms later, and the view is reset. Space or C hides
         * the palette shown on press, O turns skeletons off, and Z or X restore the tool cursor.
         */
        public void keyReleased(KeyEvent e) {
            if (this.releaseThread != null) {
                if ((key_code == KeyEvent.VK_Z || key_code == KeyEvent.VK_X) && (e.getModifiers() & KeyEvent.CTRL_MASK) == 0) {
                    panel.view.reset_camera();
                    panel.repaint_all();
                }
            } else {
                this.releaseThread = new ReleaseThread(this);
                this.releaseThread.start();
            }
            if (key_code == KeyEvent.VK_SPACE || key_code == KeyEvent.VK_C) {
                panel.hide_palette();
            }
            else if (key_code == KeyEvent.VK_O) {

                View.SHOW_SKELETON = false;
                panel.repaint_all();
                Main.f.setCursor(cursors[panel.current_tool]);
            }
            else if (key_code == KeyEvent.VK_Z)
                Main.f.setCursor(cursors[panel.current_tool]);
            else if (key_code == KeyEvent.VK_X)
                Main.f.setCursor(cursors[panel.current_tool]);

            // Cleared so a later mouse press no longer acts as a temporary zoom or scroll.
            key_code = -1;
        }

        /**
         * Entering and leaving both move the tracked position far off screen, so the brush circle
         * is not drawn at a stale point until the next mouseMoved.
         */
        public void mouseEntered(MouseEvent e) {
            if (Main.IS_TABLETPC == false) {
                panel.cursor_position.x = 1E5;
                panel.cursor_position.y = 1E5;

                if (panel.current_tool == DRAW_TOOL) {
                    panel.repaint();
                }
            }
        }

        public void mouseExited(MouseEvent e) {
            if (Main.IS_TABLETPC == false) {
                panel.cursor_position.x = 1E5;
                panel.cursor_position.y = 1E5;

                if (panel.current_tool == DRAW_TOOL) {
                    panel.repaint();
                }
            }
        }

        /**
         * Clears the handler's releaseThread field after 200 ms, which ends the window for a
         * second release. An interruption is only printed, and the field is still cleared.
         */
        static class ReleaseThread extends Thread {
            final EventHandler handler;

            ReleaseThread(EventHandler handler) {
                this.handler = handler;
            }

            public void run() {
                try {
                    Thread.sleep(200);
                }
                catch (InterruptedException ignore) {
                    System.out.println("" + ignore);
                }
                this.handler.releaseThread = null;
            }
        }

        final DrawPanel panel;

        public EventHandler(DrawPanel panel) {
            this.panel = panel;
        }
    }

    /**
     * Loads the image and waits until it is ready through loadImage, then builds a cursor with the
     * given hot spot.
     */
    public Cursor init_cursor(String filename, Point hot_spot) {
        return Toolkit.getDefaultToolkit().createCustomCursor(loadImage(filename),
                hot_spot, "");
    }

    /**
     * Static cursors shared by all instances and filled by init_cursors.
     */
    public static Cursor arrowCursor;
    public static Cursor crossCursor;
    public static Cursor brushCursor;
    public static Cursor bucketCursor;
    public static Cursor fingerCursor;
    public static Cursor handCursor;
    public static Cursor zoomCursor;
    public static Cursor defaultCursor;
    public static Cursor pullCursor;

    /**
     * Loads every cursor image. The brush image depends on tablet mode. Fills the cursors array by
     * tool index, which switch_tool and the key and control handlers use to restore the cursor for
     * the current tool.
     */
    public void init_cursors() {
        defaultCursor = Cursor.getDefaultCursor();

        arrowCursor = init_cursor("images/c_arrow.gif", new Point(0, 0));
        crossCursor = init_cursor("images/c_cross.gif", new Point(11, 11));
        if (Main.IS_TABLETPC == true) {
            brushCursor = init_cursor("images/c_brush.gif", new Point(3, 4));
        } else {
            brushCursor = init_cursor("images/c_ghost.gif", new Point(3, 4));
        }
        bucketCursor = init_cursor("images/c_bucket.gif", new Point(4, 22));
        fingerCursor = init_cursor("images/c_finger.gif", new Point(0, 0));
        handCursor = init_cursor("images/c_hand.gif", new Point(11, 14));
        zoomCursor = init_cursor("images/c_zoom.gif", new Point(10, 10));
        pullCursor = init_cursor("images/c_pull.gif", new Point(5, 3));

        cursors[DRAW_TOOL] = brushCursor;
        cursors[FILL_TOOL] = init_cursor("images/c_bucket.gif", new Point(4, 22));

        cursors[SMOOTH_TOOL] = init_cursor("images/c_finger.gif", new Point(0, 0));

        cursors[SPOIT_TOOL] = init_cursor("images/c_spoit.gif", new Point(0, 0));
        cursors[ERASE_TOOL] = init_cursor("images/c_eraser.gif", new Point(3, 3));
        cursors[SELECT_TOOL] = init_cursor("images/c_arrow.gif", new Point(0, 0));
        cursors[DEFORM_TOOL] = init_cursor("images/c_hand.gif", new Point(11, 14));
        cursors[ZOOM_TOOL] = zoomCursor;
        cursors[SCROLL_TOOL] = handCursor;
    }

    /**
     * In desktop mode the brush cursor is the circle drawn in display, so a repaint is enough to
     * show its new size.
     */
    public void update_brush_cursor() {
        if (Main.IS_TABLETPC == false)
            repaint();
    }

    /**
     * 現在のツール
     */
    public int current_tool;
    /**
     * Tool ids start at 0 and are used as indexes into cursors, whose 10 slots cover 0 to 9.
     */
    static final int DRAW_TOOL = 0;
    static final int FILL_TOOL = 1;
    static final int SMOOTH_TOOL = 2;
    static final int SPOIT_TOOL = 3;
    static final int ERASE_TOOL = 4;
    static final int SELECT_TOOL = 5;
    static final int DEFORM_TOOL = 6;
    static final int REDRAW_TOOL = 7;
    static final int ZOOM_TOOL = 8;
    static final int SCROLL_TOOL = 9;

    static final Cursor[] cursors = new Cursor[10];
    /**
     * Previous tool, written by switch_tool and restored by pick_color.
     */
    int prev_tool;

    /**
     * Mouse position in mouse coordinates. display converts it to screen coordinates to place the
     * brush circle.
     */
    Vertex2D cursor_position = new Vertex2D();

    /**
     * Gesture in progress, chosen in mousePressed and reset to NONE on every release.
     */
    int operation_status;
    static final int NONE = 0;
    static final int DRAWING = 1;
    static final int SCROLLING = 2;
    static final int CONTROL = 3;
    static final int DRAGGING = 4;
    static final int SMOOTHING = 5;
    static final int DEFORMING = 6;
    static final int ZOOMING = 7;
    static final int RESIZING = 8;
    static final int REDRAWING = 9;

    /**
     * Set on each press. A right-button press takes the control-stroke path whatever the tool.
     */
    boolean right_button;

    Lasso lasso;
    Selection selection;

    Smoother smoother;
    Pull pull;
    /**
     * Pending hold-to-pull timer. A non-null value means the press has not yet turned into a pull,
     * and moving clears it.
     */
    MyTimer timer;

    /**
     * Waits 200 ms, then on the event thread switches to pull mode if this timer is still current.
     * It clears the live stroke, shows the pull cursor and rebuilds. Example: press and hold still
     * for 200 ms, and the next drag pulls. Dragging sooner cancels the pull in smoothing or
     * extend_control_stroke.
     */
    static class MyTimer extends Thread {
        final DrawPanel panel;

        MyTimer(DrawPanel painter) {
            this.panel = painter;
        }

        public void run() {
            try {
                Thread.sleep(200);
            }
            catch (InterruptedException ignore) {
                System.out.println("" + ignore);
            }

            // Running on the event queue orders this check and these field changes with the mouse
            // handlers, which change the same fields.
            java.awt.EventQueue.invokeLater(() -> {
                if (panel.timer == this) {
                    panel.timer = null;
                    panel.stroke = null;
                    Main.f.setCursor(pullCursor);
                    panel.repaint_all();
                }
            });
        }
    }

    Deformer deformer;

    /**
     * Drag distance since the press, summed along the path. Nothing moves until it reaches 10
     * pixels.
     */
    double drag_length = 0;

    public void start_redrawing(Vertex2D v) {
        redraw.start_redrawing(v);
    }

    public void redrawing(Vertex2D v) {
        redraw.redrawing(v);
    }

    public void finish_redrawing(Vertex2D v) {
        redraw.finish_redrawing(v);
    }

    public void start_scrolling(Point p) {
        prev_p = p;
    }

    /**
     * The Deformer is built from the press point. deforming does nothing if it found no stroke.
     */
    public void start_deforming(Point p) {
        deformer = new Deformer(new Vertex2D(p), this);
    }

    public void deforming(Point p) {
        if (deformer.stroke == null) return;

        deformer.deform(new Vertex2D(p));

        repaint_all();
    }

    /**
     * The snapshot is taken before any movement, so one undo restores the state from before the
     * whole drag.
     */
    public void start_dragging(Point p) {
        push_undo();
        prev_p = p;
        drag_length = 0;
    }

    public void start_resizing(Point p) {
        push_undo();
        lasso.start_resizing(new Vertex2D(p));
    }

    public void resizing(Point p) {
        lasso.resizing(new Vertex2D(p));
        repaint_all();
    }

    /**
     * prev_p is not moved while under the threshold, so the first real move includes all motion
     * since the press. Example: three 4-pixel moves to the right give drag_length 12 on the third
     * call, and dx is 12. A lasso, if present, is moved in preference to a selection.
     */
    public void dragging(Point p) {
        drag_length += Vector2D.distance(p, prev_p);
        if (drag_length < 10.0) return;

        int dx = p.x - prev_p.x;
        int dy = p.y - prev_p.y;

        if (lasso != null)
            lasso.drag(dx, dy);
        else if (selection != null)
            selection.drag(dx, dy);

        prev_p = p;
        repaint_all();
    }

    /**
     * A press that moved less than 10 pixels counts as a click. On a selection it adds the nearest
     * grabbed stroke to the selection. The undo snapshot from start_dragging is still on the
     * stack.
     */
    public void finish_dragging(Point p) {
        if (drag_length < 10.0 && selection != null) {
            PartialStroke nearest_grabbed_stroke =
                    selection.pick_grabbed_stroke(new Vertex2D(p));
            if (nearest_grabbed_stroke != null)
                selection.expand_selection(nearest_grabbed_stroke);
        }

        repaint_all();
    }

    Redraw redraw = new Redraw(this);

    /**
     * The camera moves opposite to the mouse, and pixels are divided by scale to get world units.
     * Example: at scale 2, moving the mouse 20 pixels right lowers position.x by 10.
     */
    public void scrolling(Point p) {
        this.view.position.x += (this.prev_p.x - p.x) / this.view.scale;
        this.view.position.y += (this.prev_p.y - p.y) / this.view.scale;

        this.prev_p = p;
        this.repaint_all();
    }

    public void finish_scrolling(Point p) {
        this.view.position.x += (this.prev_p.x - p.x) / this.view.scale;
        this.view.position.y += (this.prev_p.y - p.y) / this.view.scale;
        this.prev_p = p;

        repaint_all();
    }

    /**
     * Anchor of the zoom, kept fixed on screen while the scale changes.
     */
    Point start_p;

    /**
     * Only horizontal motion counts: each pixel right multiplies scale by 1.01, each pixel left
     * divides by it, so 100 pixels right gives about 2.70 times. The position change keeps
     * position plus start_p divided by scale constant, so the world point under the anchor stays
     * where it is.
     */
    public void zooming(Point p) {
        double prev_scale = this.view.scale;
        this.view.scale *= Math.pow(1.01, -this.prev_p.x + p.x);

        this.view.position.x += -start_p.x / this.view.scale + start_p.x / prev_scale;
        this.view.position.y += -start_p.y / this.view.scale + start_p.y / prev_scale;
        this.prev_p = p;

        repaint_all();
    }


    public void start_zooming(Point p) {
        start_p = p;

        this.prev_p = p;
    }

    public void finish_zooming(Point p) {
        this.prev_p = p;

        repaint_all();
    }


    /**
     * The radius is stored in screen pixels at the current zoom. The first point is added at once,
     * so even a click with no drag makes a stroke.
     */
    public void start_stroke(Vertex2D v) {
        previously_painted_index = 0;

        prev_v = v;
        stroke = new Stroke();
        stroke.radius = brush_size * view.scale;

        extend_stroke(v);
        canvas.repaint();
    }

    /**
     * Steps of 0.5 with a floor at 0.5. Example: 1.0 becomes 0.5, and pressing again keeps it at
     * 0.5.
     */
    public void decrease_brush_size() {
        brush_size -= 0.5;
        if (brush_size < 0.5)
            brush_size = 0.5;
        update_brush_cursor();
    }

    public void increase_brush_size() {
        brush_size += 0.5;
        update_brush_cursor();
    }


    /**
     * In tablet mode each new segment is drawn at once with AWT Graphics, without waiting for GL,
     * and prev_v moves along. On desktop a repaint lets display draw the resampled live stroke.
     */
    public void extend_stroke(Vertex2D v) {
        stroke.addPoint(v);
        if (Main.IS_TABLETPC == true) {
            Graphics g = canvas.getGraphics();
            g.setColor(stroke.color);
            Graphics2.drawWideLine(g, prev_v, v, stroke.radius);
            g.dispose();
            prev_v = v;
        } else canvas.repaint();
    }

    /**
     * Takes the undo snapshot, resamples the stroke and records a world-coordinate copy. The
     * mouse-coordinate version goes to newly_completed_stroke for one frame of direct drawing.
     */
    public void finish_stroke(Point p) {
        push_undo();
        Stroke adjusted_stroke = stroke_filter(stroke, UNIT_LENGTH);

        // strokes must be recorded not in mouse coordinates but
        // in world coordinates
        Stroke world_stroke = view.mouse_coords_to_world_coords(adjusted_stroke);
        record.addStroke(world_stroke);
        newly_completed_stroke = adjusted_stroke;
        clear_stroke = true;
        stroke = null;

        this.canvas.repaint();
    }


    /**
     * While a pull is pending, movement cancels it and switches to a Smoother at the current
     * point. Once the timer has fired, movement pulls. Without a pull, the smoother works on its
     * stroke if it found one.
     */
    public void smoothing(Vertex2D v) {
        if (pull != null) {
            if (timer != null) {
                pull = null;
                timer = null;
                smoother = new Smoother(v, this);
            } else {
                pull.pulling(v);
                repaint_all();
            }
        } else {
            if (smoother.stroke == null) return;

            smoother.smooth(v);

            repaint_all();
        }
    }

    /**
     * The undo snapshot comes before anything changes. If Pull.start_pulling gives a pull, the
     * hold timer starts. Otherwise smoothing starts directly.
     */
    public void start_smoothing(Vertex2D v) {
        push_undo();
        pull = Pull.start_pulling(v);
        if (pull != null) {
            timer = new MyTimer(this);
            timer.start();
        } else {
            smoother = new Smoother(v, this);
        }
    }

    /**
     * Only a pull needs finishing, and it needs the smooth tool cursor back.
     */
    public void finish_smoothing() {
        if (pull != null) {
            pull.finish_pulling();
            Main.f.setCursor(cursors[SMOOTH_TOOL]);
        }
    }

    /**
     * Starts the hold timer when a pull is available, and also records a red control stroke 4
     * pixels wide. Which one wins is decided later by movement or by the timer.
     */
    public void start_control_stroke(Vertex2D v) {
        pull = Pull.start_pulling(v);
        if (pull != null) {
            timer = new MyTimer(this);
            timer.start();
        }

        stroke = new Stroke();
        stroke.radius = 4;
        stroke.color = Color.red;

        prev_v = v;
        extend_stroke(v);
    }

    /**
     * A pending pull is cancelled by movement and the stroke goes on. After the timer has fired,
     * the control stroke is dropped and the drag pulls.
     */
    public void extend_control_stroke(Vertex2D v) {
        if (pull != null) {
            if (timer != null) {
                pull = null;
                timer = null;
            } else {
                stroke = null;

                pull.pulling(v);
                repaint_all();

                return;
            }
        }

        extend_stroke(v);
    }

    /**
     * A finished pull ends here. Otherwise, with a lasso, a stroke that crosses the lasso outline
     * deletes its contents, and any other stroke releases it. With a selection, a stroke longer
     * than 10 deletes or releases in the same way, and a short click picks a stroke to add, or
     * releases if nothing is hit. With neither, a click selects a stroke or area, a looping stroke
     * makes a lasso, and any other stroke erases what it crosses.
     */
    public void finish_control_stroke(Vertex2D v) {
        if (pull != null && timer == null) {
            pull.finish_pulling();
            Main.f.setCursor(cursors[current_tool]);
            repaint_all();
            return;
        }

        if (lasso != null) {
            if (lasso.lasso_stroke.intersects(stroke)) {
                push_undo();
                lasso.delete_all();
                clear_lasso_and_selection();
            } else {
                lasso.release();
                clear_lasso_and_selection();
            }
        } else if (selection != null) {
            if (stroke.length() > 10) {
                if (selection.intersects(stroke)) {
                    push_undo();
                    selection.delete_all();
                    clear_lasso_and_selection();
                } else {
                    selection.release();
                    clear_lasso_and_selection();
                }
            } else {
                Stroke picked_stroke = view.pick_stroke(stroke.firstPoint());
                if (picked_stroke == null) {
                    selection.release();
                    clear_lasso_and_selection();
                } else {
                    selection.select_stroke(picked_stroke, stroke.firstPoint());
                }
            }
        } else {
            if (stroke.length() < 10) {
                Object picked_object = view.pick(stroke.firstPoint());

                if (picked_object != null && picked_object instanceof Stroke) {
                    selection = new Selection(this);
                    selection.select_stroke((Stroke) picked_object, stroke.firstPoint());
                } else if (picked_object != null && picked_object instanceof Area) {
                    selection = new Selection(this);
                    selection.select_area((Area) picked_object);
                }
            } else if (stroke.length() / stroke.direct_length() > 10) { // is loop
                lasso = new Lasso(this, stroke);
            } else {
                erase_stroke(stroke.firstPoint());
                Main.f.setCursor(cursors[current_tool]);
            }
        }
        stroke = null;
        repaint_all();
    }

    /**
     * When Main.UNDO_ENABLED is false, nothing is pushed and pop_undo finds nothing to restore.
     */
    public void push_undo() {
        if (Main.UNDO_ENABLED) {
            undoStack.push(record.get_duplicated());
        }
    }

    /**
     * The fill works in world coordinates against the recorded strokes. The undo snapshot and the
     * rebuild happen only when a new area is returned.
     */
    public void floodfill(Vertex2D v) {
        Area area = FloodFill.fill(view.mouse_coords_to_world_coords(v), record.getStrokes());

        if (area != null) {
            push_undo();
            record.addArea(area);
            repaint_all();
        }
    }

    /**
     * Empties the record and gives it a new file name from the current time.
     */
    public void clear() {
        record.clear();
        set_filename();
        repaint_all();
    }

    public void store_swf() {
        Swf.store(record);
    }

    /**
     * The strokes removed are those crossing the current control stroke field. The point parameter
     * is not used to find them.
     */
    public void erase_stroke(Vertex2D p) {
        push_undo();

        Vector strokes = view.find_crossing_strokes(stroke);
        for (int i = 0; i < strokes.size(); i++) {
            record.removeStroke((Stroke) strokes.elementAt(i));
        }
    }

    /**
     * The copies are offset 50 screen pixels, turned into world units by dividing by scale. The
     * lasso outline, held in mouse coordinates, moves the plain 50 pixels so it stays over the
     * copies.
     */
    public void duplicate() {
        if (lasso != null) {
            push_undo();
            double dx = 50 / view.scale;
            double dy = 50 / view.scale;
            lasso.duplicate(dx, dy);
            lasso.lasso_stroke.move_relative(50, 50);
        } else if (selection != null) {
            push_undo();
            double dx = 50 / view.scale;
            double dy = 50 / view.scale;
            selection.duplicate(dx, dy);
        }
        repaint_all();
    }

    public void delete() {
        if (lasso != null) {
            push_undo();
            lasso.delete_all();
            clear_lasso_and_selection();
        } else if (selection != null) {
            push_undo();
            selection.delete_all();
            clear_lasso_and_selection();
        }
        repaint_all();
    }

    public String getName() {
        return "DrawPanel";
    }

    /**
     * 記録されるデータ
     */
    public Record sub_record = new Record();

    /**
     * Swaps the main and sub layers; the inactive layer's strokes are shown in gray.
     */
    public void toggle_layer() {
        // Main.record is updated as well, so other code reading it sees the new active layer. The
        // loops then overwrite each stroke's own color: black for the active layer, gray for the
        // inactive one.
        Record new_record = sub_record;
        sub_record = Main.record;
        Main.record = new_record;
        record = new_record;

        Vector strokes = record.getStrokes();
        for (int i = 0; i < strokes.size(); i++) {
            ((Stroke) strokes.elementAt(i)).color = Color.black;
        }

        strokes = sub_record.getStrokes();
        for (int i = 0; i < strokes.size(); i++) {
            ((Stroke) strokes.elementAt(i)).color = Color.gray;
        }

        repaint_all();
    }

    /**
     * オートセーブ
     */
    public void auto_save() {
        // Saves only when there is at least one stroke, to a path relative to the working
        // directory built from record.filename.
        if (record.getStrokes().size() > 0) {
            String filename = "..\\data\\" + record.filename + ".txt";
            record.save(filename);
        }
    }

    /**
     * 保存ファイル名を日時に設定
     */
    public void set_filename() {
        // Hour and minute are padded to two digits, but month and day are not. One is added to the
        // month because Calendar months start at 0. Example: 9 hours and 5 minutes give "0905" at
        // the end of the name.
        Calendar calendar = Calendar.getInstance();

        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        String h = "" + hour;
        if (hour < 10) h = "0" + h;
        int min = calendar.get(Calendar.MINUTE);
        String m = "" + min;
        if (min < 10) m = "0" + m;

        record.filename = "" + calendar.get(Calendar.YEAR) + "_" + (calendar.get(Calendar.MONTH) + 1) + "_"
                + calendar.get(Calendar.DAY_OF_MONTH) + "_" + h + m;
    }

    /**
     * 読み込み
     */
    public void load() {
        // The camera is reset and the list rebuilt even when the dialog is cancelled.
        String filename = Main.file_dialog("Load", FileDialog.LOAD, "..\\data\\", "*.txt");
        if (filename != null) {
            this.record.load(filename);
        }
        view.reset_camera();
        repaint_all();
    }

    /**
     * 保存(名前を付けて)
     */
    public void save() {
        String filename = Main.file_dialog("Save", FileDialog.SAVE, "..\\data\\", "*.txt");
        if (filename != null) {
            this.record.save(filename);
        }
    }

    /**
     * MediaTracker blocks until the image has finished loading, so the cursor built from it has
     * its pixels. If the wait is interrupted, the image is returned anyway.
     */
    protected Image loadImage(String pathname) {
        Image image = Main.parentFrame.getToolkit().getImage(pathname);
        if (image != null) {
            MediaTracker mt = new MediaTracker(this.canvas);
            try {
                mt.addImage(image, 0);
                mt.waitForAll();
            } catch (InterruptedException ie) {
            }
        }
        return image;
    }


    /**
     * Created along with the panel, so open() and close() add and remove this same instance.
     */
    public EventHandler eventHandler = new EventHandler(this);


}
