/*
 * Interactive deformation tool: builds a triangle mesh over the region enclosed by the drawn
 * strokes, and ties every stroke and area point to a mesh face by barycentric weights. A left
 * press pins the nearest vertex and a drag moves it. The rigid transform is compiled whenever the
 * pin set changes and updated on each move. It is followed by scale adjustment, depth overlap
 * detection and a re-evaluation of every associated point. A right drag with no pins paints face
 * weights. open() must run first, since it builds the mesh, associations and solvers that the
 * mouse handlers use.
 */
package plugin;

import board.Area;
import board.Circle2D;
import board.Edge2D;
import board.FloodFill;
import board.Main;
import board.MyMenuListener;
import board.Plugin;
import board.Record;
import board.Stroke;
import board.StrokeAnalyzer;
import board.Util;
import board.Vector2D;
import board.Vertex2D;
import board.View;

import java.awt.Cursor;
import java.awt.FileDialog;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Vector;

import net.java.games.jogl.GL;
import net.java.games.jogl.GLCanvas;
import net.java.games.jogl.GLDrawable;

import plugin.rigid.AdjustScale;
import plugin.rigid.DepthAdjust;
import plugin.rigid.Edge;
import plugin.rigid.Face;
import plugin.rigid.Mesh;
import plugin.rigid.Relaxation;
import plugin.rigid.RigidTransform;
import plugin.rigid.Vertex;
import plugin.rigid.WeightPaint;

public class RigidPlugin extends Plugin
implements  MouseListener, MouseMotionListener,
            MyMenuListener
{
  /**
   * When true, the solver steps are repeated COUNT_TIME_ITERATION times and their mean duration in
   * milliseconds is printed.
   */
  boolean COUNT_TIME = false;
  int COUNT_TIME_ITERATION = 10;
  public static int UNIT_LENGTH = 40;
  boolean SHOW_MESH_ONLY = false;
  /**
   * When non-null, display draws the textured mesh instead of the view, and init_mesh skips
   * resampling unless TexturePlugin.RESAMPLE is set.
   */
  plugin.texture.TexturePlugin texturePlugin = null;

  public Record record;
  public GLCanvas canvas;
  public View view;

  public Mesh mesh;
  RigidTransform rt;
  Relaxation relaxation;
  AdjustScale adjustScale;
  boolean SHOW_MESH = false;
  boolean SHOW_FITTED_TRIANGLES = false;

  /**
   * Recorded on press so that the drag and release events follow the same branch as the press.
   */
  boolean right_button = false;
  /**
   * Distinguishes a click, which toggles a pin on release, from a drag.
   */
  boolean moved = false;
  WeightPaint weightPaint;
  /**
   * Previous mouse position in screen coordinates; deforming converts it to world coordinates each
   * time.
   */
  Vertex2D prev_p; // for shifting
  Vertex picked_vertex;
  DepthAdjust depthAdjust;

  boolean RELAX_ENABLED = false;
  boolean SCALE_ADJUST_ENABLED = true;
  boolean picked_vertex_was_pinned_already;

  public Vector pinned = new Vector();
  /**
   * Parallel to points: associations[i] moves points.elementAt(i).
   */
  Association[] associations;
  Vector points;

  public RigidPlugin()
  {
  }

  public void draw_face(Face face, GL gl)
  {
    if (face == null) return;

    Vertex2D[] t = {
      view.world_coords_to_screen_coords(face.get_vertex(0)),
      view.world_coords_to_screen_coords(face.get_vertex(1)),
      view.world_coords_to_screen_coords(face.get_vertex(2))
    };
    gl.glColor3d(0.8, 0.0, 0.0);
    gl.glBegin(gl.GL_TRIANGLES);
    for (int j = 0; j < 3; j++) {
      gl.glVertex2d(t[j].x, t[j].y);
    }
    gl.glEnd();
  }

  public void addMenu()
  {
    String[] labels = { "Mesh show/hide",
                        "Scale-adjust on/off" };
    Main.menuBar.addMenu(this, "Option", labels);
    String[] labels2 = { "Manual" };
    Main.menuBar.addMenu(this, "Help", labels2);
  }

  public void init_mesh()
  {
    // Mesh spacing in world units matching UNIT_LENGTH screen pixels; at view.scale 2 an edge is
    // 40 / 2 = 20 world units long.
    double unit_length = UNIT_LENGTH / view.scale;

    Vector enclosure = FloodFill.find_enclosure(record.getStrokes());
    enclosure = Area.trim_dangling(enclosure);
    // Closes the loop by repeating the first point so resampling also covers the last segment; the
    // duplicate is removed again afterwards.
    enclosure.addElement(enclosure.elementAt(0));
    if (texturePlugin == null || plugin.texture.TexturePlugin.RESAMPLE) {
      enclosure = StrokeAnalyzer.resample_by_length_loop_with_corners(enclosure, unit_length);
    }
    enclosure.removeElementAt(enclosure.size()-1);

    mesh = new Mesh(enclosure, unit_length);
    // Must follow mesh construction, because get_association searches the new mesh's faces and
    // edges.
    compute_associations();

    if (COUNT_TIME) {
      System.out.println("vertex count " + mesh.vertices.size());

      double n = COUNT_TIME_ITERATION;

      System.gc(); long time = System.currentTimeMillis();
      for (int i = 0; i < n; i++) {
        rt = new RigidTransform(mesh);
        rt.initialize_E();
      }
      System.out.println("registration step1 " + ((System.currentTimeMillis() - time) / n));

      time = System.currentTimeMillis();
      for (int i = 0; i < n; i++) {
        adjustScale = new AdjustScale(mesh);
      }
      System.out.println("registration step2 " + ((System.currentTimeMillis() - time) / n));
    }
    prepare_RigidTransform();
  }

  public void open()
  {
    record = Main.record;
    canvas = Main.canvas;
    view = Main.view;
    canvas.addGLEventListener(this);
    canvas.addMouseListener(this);
    canvas.addMouseMotionListener(this);

    Main.f.setCursor(Cursor.getDefaultCursor());

    init_mesh();
    pinned = new Vector();
    addMenu();
  }

  public void push_pin(Vertex2D p)
  {
    p = view.mouse_coords_to_world_coords(p);
    Vertex v = mesh.pick_vertex(p);
    // A press on an unpinned vertex has already pinned it in start_deforming, so a click only has
    // work left here when the vertex was pinned before the press. In that case it is unpinned and
    // the solvers are recompiled for the remaining pins. rt.update runs only when at least two
    // pins remain.
    if (picked_vertex_was_pinned_already) {
      pinned.removeElement(v);
      if (pinned.size() >= 1) {
        compile_rigid_transformation();
        if (pinned.size() >= 2) {
          rt.update();
        }
        relax_main();
        update_associations();
      }
    }
    canvas.repaint();
  }

  /**
   * Draws a black disk of radius 10 at depth 0.99 and then a grey disk of radius 6 at depth 1.0 at
   * the same screen point, overwriting the depth of the given vertex.
   */
  public static void draw_pin(GL gl, Vertex2D v)
  {
    v.depth = 0.99;
    gl.glColor3d(0.0, 0.0, 0.0);
    new Circle2D(v, 10.0).display_fill(gl);
    v.depth = 1.0;
    gl.glColor3d(0.8, 0.8, 0.8);
    new Circle2D(v, 6.0).display_fill(gl);
  }

  public void set_depth(Vector points, double d)
  {
    for (int i = 0; i < points.size(); i++) {
      Vertex2D v = (Vertex2D)points.elementAt(i);
      v.depth = d;
    }
  }

  public void mouseReleased(MouseEvent e)
  {
    // Left release: a release without any drag toggles a pin. Right release ends weight painting
    // and rebuilds the transform from the repainted mesh.
    if (! right_button) {
      finish_deforming(new Vertex2D(e.getPoint()));
      if (! moved) push_pin(new Vertex2D(e.getPoint()));
    } else {
      if (weightPaint != null) {
        weightPaint.finish_painting();
        prepare_RigidTransform();
        canvas.repaint();
      }
    }
  }

  public void finish_deforming(Vertex2D p)
  {
    canvas.repaint();
  }

  /**
   * Emits three line segments (vertex pairs) of an inset copy of the face. It must be called
   * between glBegin(GL_LINES) and glEnd, as draw_mesh does.
   */
  public void draw_hard_triangle(GL gl, Face face)
  {
    Vertex2D[] vs =  new Vertex2D[3];
    for (int j = 0; j < 3; j++) {
      Vertex v0 = face.get_vertex(j+0);
      Vertex v1 = face.get_vertex(j+1);
      Vertex v2 = face.get_vertex(j+2);
      Vector2D v10 = new Vector2D(v1, v0);
      Vector2D v12 = new Vector2D(v1, v2);
      v10.normalize();
      v12.normalize();
      // Sum of the two unit edge vectors points along the bisector of the corner at v1. h is the
      // sine of the half angle, so moving 2 / h along the bisector lands 2 world units from both
      // edges. Example: a 60 degree corner has h = 0.5, giving an offset of 4.
      Vector2D v1c = Vector2D.add(v10, v12);
      v1c.normalize();
      double h = Vector2D.cross_product(v10, v1c);
      vs[j] = Vertex2D.translate(v1, Vector2D.multiply(v1c, 2.0 / h));
      vs[j] = view.world_coords_to_screen_coords(vs[j]);
    }
    for (int j = 0; j < 3; j++) {
      Vertex2D v0 = vs[j];
      Vertex2D v1 = vs[(j+1) % 3];
      gl.glVertex2d(v0.x, v0.y);
      gl.glVertex2d(v1.x, v1.y);
    }
  }

  public void prepare_RigidTransform()
  {
    rt = new RigidTransform(mesh);
    // initialize_E must run before any compile or update on the new transform.
    rt.initialize_E();
    adjustScale = new AdjustScale(mesh);
  }

  public void mouseEntered(MouseEvent e) {}
  public void mouseExited(MouseEvent e) {}

  public void load()
  {
    String filename = Main.file_dialog("Load", FileDialog.LOAD, "data", "*.*");
    if (filename == null) return;

    // Names ending in txt are loaded as stroke records, which resets the camera, mesh and pins.
    // Any other file is treated as an image for the texture plugin, which is created on first use.
    // The previous plugin is restored if the image fails to load.
    if (filename.endsWith("txt")) {
      this.texturePlugin = null;
      record.load(filename);
      view.reset_camera();
      init_mesh();
      pinned = new Vector();
      canvas.repaint();
    } else {
      plugin.texture.TexturePlugin previous = texturePlugin;
      if (texturePlugin == null) {
        texturePlugin = new plugin.texture.TexturePlugin(this);
      }
      if (! texturePlugin.load_image(filename)) texturePlugin = previous;
    }
  }

  public String getName()
  {
    return "Rigid";
  }

  /**
   * Fills each triangle recorded by the last scale adjustment in grey and outlines it in black. It
   * draws nothing if the option is off or no triangles were recorded.
   */
  public void draw_fitted_triangles(GL gl)
  {
    if (! SHOW_FITTED_TRIANGLES) return;
    if (adjustScale.fitted_triangles == null) return;
    if (adjustScale.fitted_triangles.size() == 0) return;

    for (int i = 0; i < adjustScale.fitted_triangles.size(); i++) {
      Vertex2D[] triangle = (Vertex2D[])adjustScale.fitted_triangles.elementAt(i);
      Vertex2D[] t = {
        view.world_coords_to_screen_coords(triangle[0]),
        view.world_coords_to_screen_coords(triangle[1]),
        view.world_coords_to_screen_coords(triangle[2])
      };

      gl.glColor3d(0.8, 0.8, 0.8);
      gl.glBegin(gl.GL_TRIANGLES);
      for (int j = 0; j < 3; j++) {
        gl.glVertex2d(t[j].x, t[j].y);
      }
      gl.glEnd();

      gl.glColor3d(0.0, 0.0, 0.0);
      gl.glBegin(gl.GL_LINES);
      for (int j = 0; j < 3; j++) {
        gl.glVertex2d(t[j].x, t[j].y);
        gl.glVertex2d(t[(j+1)%3].x, t[(j+1)%3].y);
      }
      gl.glEnd();
    }
  }

  /**
   * Pins the vertex nearest the press and recompiles the solvers, unless it was already pinned.
   * The flag kept here lets push_pin unpin it on a plain click.
   */
  public void start_deforming(Vertex2D p)
  {
    Vertex2D v = view.mouse_coords_to_world_coords(p);
    picked_vertex = mesh.pick_vertex(v);
    picked_vertex_was_pinned_already = pinned.contains(picked_vertex);
    if (! picked_vertex_was_pinned_already) {
      pinned.addElement(picked_vertex);
      compile_rigid_transformation();
    }

    prev_p = p;
  }

  public void removeMenu()
  {
    Main.menuBar.removeMenu(this);
  }

  /**
   * Collects every area outline point, area mesh vertex and stroke point into points, giving each
   * group its own base depth. That depth becomes the association's depth offset, so the groups
   * keep their relative layering after deformation.
   */
  public void compute_associations()
  {
    points = new Vector();

    Vector areas = record.getAreas();
    for (int i = 0; i < areas.size(); i++) {
      Area area = (Area)areas.elementAt(i);
      area.generate_triangles();

      set_depth(area.points, 0);
      points = Util.appendVector(points, area.points);
      set_depth(area.mesh.vertices, DepthAdjust.AREA_BASE_DEPTH);
      points = Util.appendVector(points, area.mesh.vertices);
    }

    Vector strokes = record.getStrokes();
    for (int i = 0; i < strokes.size(); i++) {
      Stroke stroke = (Stroke)strokes.elementAt(i);
      set_depth(stroke.points, DepthAdjust.STROKE_BASE_DEPTH);
      points = Util.appendVector(points, stroke.points);
    }

    associations = new Association[points.size()];
    for (int i = 0; i < points.size(); i++) {
      Vertex2D v = (Vertex2D)points.elementAt(i);
      associations[i] = get_association(v);
    }
  }

  public void close()
  {
    canvas.removeGLEventListener(this);
    canvas.removeMouseListener(this);
    canvas.removeMouseMotionListener(this);
    removeMenu();
  }

  /**
   * Needs depthAdjust, which only compile_rigid_transformation creates once at least two pins
   * exist.
   */
  public void update_pose()
  {
    rt.update();
    relax_main();
    depthAdjust.detect_overlapping_regions();
    update_associations();
  }

  /**
   * Uses the first face that contains p. A point outside every face is bound to the face beside
   * the nearest edge: the right face if present, else the left. Its barycentric weights then fall
   * outside 0..1 and extrapolate from that face.
   */
  public Association get_association(Vertex2D p)
  {
    for (int i = 0; i < mesh.faces.size(); i++) {
      Face face = (Face)mesh.faces.elementAt(i);
      if (face.contains(p)) return new Association(p, face);
    }
    Edge closest = null;
    double min = Double.MAX_VALUE;
    for (int i = 0; i < mesh.edges.size(); i++) {
      Edge edge = (Edge)mesh.edges.elementAt(i);
      double d = (new Edge2D(edge.start, edge.end)).distance(p);
      if (d < min) {
        min = d;
        closest = edge;
      }
    }

    Face face;
    if (closest.right_face != null) face = closest.right_face;
    else                            face = closest.left_face;

    return new Association(p, face);
  }

  public void mouseClicked(MouseEvent e) {}

  public void mousePressed(MouseEvent e)
  {
    moved = false;
    // BUTTON3_MASK marks the right button. A right press starts weight painting only while nothing
    // is pinned; otherwise weightPaint is cleared so the drag and release do nothing.
    right_button = (e.getModifiers() & e.BUTTON3_MASK) != 0;
    Vertex2D p = new Vertex2D(e.getPoint());

    if (! right_button) {
      start_deforming(p);
    } else if (pinned.size() == 0) {
      weightPaint = new WeightPaint(view, mesh);
      weightPaint.start_painting(p);
    } else {
      weightPaint = null;
    }
  }

  public void mouseDragged(MouseEvent e)
  {
    moved = true;
    Vertex2D p = new Vertex2D(e.getPoint());

    if (! right_button) {
      deforming(p);
    } else {
      if (weightPaint != null) {
        weightPaint.painting(p);
        canvas.repaint();
      }
    }
  }

  public void relax_main()
  {
    // Relaxation runs 50 passes over the unpinned vertices. Otherwise scale adjustment runs with a
    // fresh list of fitted triangles. With both off, the mesh keeps the rigid transform's result.
    if (RELAX_ENABLED) {
      Vector free_vertices = Util.subtractVector(mesh.vertices, pinned);
      for (int i = 0; i < 50; i++) {
        relaxation.relax(free_vertices);
      }
    } else if (SCALE_ADJUST_ENABLED) {
      adjustScale.fitted_triangles = new Vector();
      adjustScale.update();
    }
  }

  public void mouseMoved(MouseEvent e) {}

  public void draw_pinned(GL gl)
  {
    for (int i = 0; i < pinned.size(); i++) {
      Vertex vertex = (Vertex)pinned.elementAt(i);
      Vertex2D v = view.world_coords_to_screen_coords(vertex);
      draw_pin(gl, v);
    }
  }

  public void draw_mesh(GL gl)
  {
    if (! SHOW_MESH) return;

    gl.glColor3d(0.0, 0.0, 0.0);
    gl.glBegin(gl.GL_LINES);
    // Edges are drawn per face, so an edge shared by two faces is emitted twice. Faces whose
    // weight is not 1 also get an inset outline.
    for (int i = 0; i < mesh.faces.size(); i++) {
      Face face = (Face)mesh.faces.elementAt(i);
      for (int j = 0; j < 3; j++) {
        Edge edge = face.edges[j];
        Vertex2D v0 = view.world_coords_to_screen_coords(edge.start);
        Vertex2D v1 = view.world_coords_to_screen_coords(edge.end);
        gl.glVertex2d(v0.x, v0.y);
        gl.glVertex2d(v1.x, v1.y);
      }
      if (face.weight != 1) {
        draw_hard_triangle(gl, face);
      }
    }
    gl.glEnd();
  }

  public void deforming(Vertex2D p)
  {
    // Both positions are mapped to world coordinates so the offset matches the mesh units whatever
    // the camera scale.
    Vertex2D prev_v = view.mouse_coords_to_world_coords(prev_p);
    Vertex2D v = view.mouse_coords_to_world_coords(p);
    Vector2D vec = new Vector2D(prev_v, v);
    update_rigid_transformation(vec);

    prev_p = p;
    canvas.repaint();
  }

  public void relax()
  {
    relax_main();
    update_associations();
    canvas.repaint();
  }

  public void update_associations()
  {
    for (int i = 0; i < associations.length; i++) {
      associations[i].update();
    }
  }

  void update_rigid_transformation(Vector2D vec)
  {
    // With at most one pin there is nothing to hold the shape, so the whole mesh is translated by
    // the drag offset.
    if (pinned.size() <= 1) { // parallel translation
      for (int i = 0; i < mesh.vertices.size(); i++) { // move all vertices
        Vertex v = (Vertex)mesh.vertices.elementAt(i);
        v.move_relative(vec);
      }
      relax_main();
      update_associations();
    } else {
      // With two or more pins only the dragged pin moves, and rt.update repositions the free
      // vertices.
      picked_vertex.move_relative(vec);

      if (COUNT_TIME) {
        double n = COUNT_TIME_ITERATION;
        // rt.update is timed over 100 times as many iterations; n is divided back before the other
        // steps.
        n *= 100;

        System.gc(); long time = System.currentTimeMillis();
        for (int i = 0; i < n; i++) {
          rt.update();
        }
        System.out.println("update step1 " + ((System.currentTimeMillis() - time) / n));

        n /= 100;
        time = System.currentTimeMillis();
        for (int i = 0; i < n; i++) {
          relax_main();
        }
        System.out.println("update step2 " + ((System.currentTimeMillis() - time) / n));

        time = System.currentTimeMillis();
        for (int i = 0; i < n; i++) {
          depthAdjust.detect_overlapping_regions();
        }
        System.out.println("depth adjust " + ((System.currentTimeMillis() - time) / n));
      }

      rt.update();
      relax_main();
      depthAdjust.detect_overlapping_regions();
      update_associations();
    }
  }

  public void display(GLDrawable drawable)
  {
    GL gl = drawable.getGL();
    drawable.getGLU();
    gl.glClear(gl.GL_COLOR_BUFFER_BIT | gl.GL_DEPTH_BUFFER_BIT);

    // Without a texture the stroke view is drawn, unless SHOW_MESH_ONLY is set, then the mesh,
    // pins and fitted triangles. With a texture, the textured mesh is drawn after the mesh and
    // pins.
    if (texturePlugin == null) {
      if (! SHOW_MESH_ONLY) view.paint(gl);

      draw_mesh(gl);
      draw_pinned(gl);
      draw_fitted_triangles(gl);
    } else {
      draw_mesh(gl);
      draw_pinned(gl);
      texturePlugin.draw_textured_mesh(gl);
    }
  }

  public void menuSelected(String label)
  {
    if (label.equals("Mesh show/hide")) {
      SHOW_MESH = ! SHOW_MESH;
      canvas.repaint();
    } else if (label.equals("Scale-adjust on/off")) {
      // Turning scale adjustment off re-runs rt.update alone, so with two or more pins the mesh
      // shows the purely rigid result. Turning it on applies scale adjustment again through
      // relax().
      if (SCALE_ADJUST_ENABLED) {
        RELAX_ENABLED = false;
        SCALE_ADJUST_ENABLED = false;
        if (pinned.size() >= 2) {
          rt.update();
          update_associations();
        }
      } else {
        RELAX_ENABLED = false;
        SCALE_ADJUST_ENABLED = true;
        relax();
      }
      canvas.repaint();
    } else if (label.equals("Manual")) {
      new InfoDialog();
    }
  }

  /**
   * Binds one drawn point to a face by barycentric weights so the point follows the face as its
   * vertices move.
   */
  class Association
  {
    Face face;
    Vertex2D p;
    Vertex[] v;
    double[] w;
    double depth_offset;

    Association(Vertex2D _p, Face _face)
    {
      face = _face;
      p = _p;
      Vertex v0 = face.get_vertex(0);
      Vertex v1 = face.get_vertex(1);
      Vertex v2 = face.get_vertex(2);
      // The point's current depth, set by compute_associations, becomes a fixed offset added on
      // top of the interpolated vertex depth.
      depth_offset = p.depth;
      this.v = new Vertex[3];
      this.w = new double[3];
      v[0] = v0; v[1] = v1; v[2] = v2;
      Vector2D v01 = new Vector2D(v0, v1);
      Vector2D v02 = new Vector2D(v0, v2);
      Vector2D v0p = new Vector2D(v0, p);
      // Cramer's rule with v01 and v02 as edge vectors from v0; det is twice the signed face area.
      // Example: v0=(0,0), v1=(1,0), v2=(0,1), p=(0.25,0.5) gives det=1, w1=0.25, w2=0.5, w0=0.25.
      double det = v01.x * v02.y - v01.y * v02.x;
      w[1] = (  v02.y * v0p.x - v02.x * v0p.y) / det;
      w[2] = (- v01.y * v0p.x + v01.x * v0p.y) / det;
      w[0] = 1 - w[1] - w[2];
    }

    void update()
    {
      // Rebuilds the point as the weighted sum of the face's current vertex positions, writing
      // into the shared Vertex2D so the stroke or area itself moves.
      Vector2D np = Vector2D.add(Vector2D.multiply(v[0], w[0]), Vector2D.multiply(v[1], w[1]), Vector2D.multiply(v[2], w[2]));
      p.x = np.x;
      p.y = np.y;
      p.depth = depth_offset + v[0].depth * w[0] + v[1].depth * w[1] + v[2].depth * w[2];
    }
  }

  /**
   * Must run whenever the pin set changes, before rt.update. No pins compiles nothing, and one pin
   * compiles only scale adjustment. Two or more compile both solvers and create a new DepthAdjust
   * for the mesh.
   */
  void compile_rigid_transformation()
  {
    if (pinned.size() == 0) return;
    if (pinned.size() == 1) {
      adjustScale.compile(pinned);
      return;
    }

    if (COUNT_TIME) {
      double n = COUNT_TIME_ITERATION;
      System.gc(); long time = System.currentTimeMillis();
      for (int i = 0; i < n; i++) {
        if (pinned.size() >= 2) {
          rt.compile(pinned);
        }
      }
      System.out.println("compilation step1 " + ((System.currentTimeMillis() - time) / n));

      time = System.currentTimeMillis();
      for (int i = 0; i < n; i++) {
        adjustScale.compile(pinned);
      }
      System.out.println("compilation step2 " + ((System.currentTimeMillis() - time) / n));
    }

    rt.compile(pinned);
    adjustScale.compile(pinned);
    depthAdjust = new DepthAdjust(mesh);
  }

}
