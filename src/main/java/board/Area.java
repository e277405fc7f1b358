package board;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Vector;

import net.java.games.jogl.GL;

import plugin.rigid.Face;
import plugin.rigid.Mesh;

/**
 * Area is a slot for storing 2D-area information and operations on it.
 */

public class Area
{
	public Vector points; // Boundary. Does not contain a duplicate along the boundary.
	Vector triangles;	// Triangle list.
	public double color[];	// 0.0-1.0
	public static int type = 0;
	public Mesh mesh;
	public static Vector debug_points;

           // True if every boundary point lies inside the given loop
           public boolean closedBy(Stroke loop){
                    for(int i=0 ;i<points.size(); i++){
                             Vertex2D p = (Vertex2D)points.elementAt(i);
                             if(loop.enclose(p) == false)
                                      return false;
                   }
                   return true;
          }
	/**
	 * Constructor.
	 */
	Area() {
		this.color = new double[] {1, 1, 0};
	}
	/**
	 * Constructor.
	 */
	Area(Vector points, double color[]) {
		this.color = new double[] {1, 1, 0};
		this.points = points;
		this.color = color;
                          	System.out.println("points  " + points.size());
                          	points = Area.trim_dangling(points);
	}
	/**
	 * Paints itself.
	 */
	public void paint(GL gl, View view) {
		if (triangles == null) generate_triangles();
		gl.glColor3dv(color);
		if (View.SHOW_SKELETON) {
			for (int i = 0; i < mesh.faces.size(); i++) {
				Face face = (Face) mesh.faces.elementAt(i);
				gl.glBegin(gl.GL_LINES);
				for (int j = 0; j < 3; j++) {
					Vertex2D p = view.world_coords_to_screen_coords(face.get_vertex(j));
					Vertex2D q = view.world_coords_to_screen_coords(face.get_vertex(Util.mod(j + 1, 3)));
					gl.glVertex2d(p.x, p.y);
					gl.glVertex2d(q.x, q.y);
				}
				gl.glEnd();
			}
		}
		else {
			for (int i = 0; i < mesh.faces.size(); i++) {
				Face face = (Face) mesh.faces.elementAt(i);
				gl.glBegin(GL.GL_POLYGON);
				for (int j = 0; j < 3; j++) {
					Vertex2D wp = face.get_vertex(j);
					Vertex2D sp = view.world_coords_to_screen_coords(wp);
					gl.glVertex3d(sp.x, sp.y, wp.depth - 0.0001);
				}
				gl.glEnd();
			}
		}
	}
	/**
	 * Returns the vertex of edge0 that is shared with edge1.
	 */
	public int get_common_vertex(int edge0[], int edge1[])
	{
		if (edge0[0] != edge1[0]) {
			if (edge0[0] != edge1[1]) {
				return edge0[1];
			}
		}
		return edge0[0];
	}
	/**
	 * Returns a scaled and rotated self.
	 */
	public Area get_scaled_and_rotated(Vertex2D pivot, double scale, double theta)
	{
		Area new_area = new Area();
		new_area.points = new Vector();
		new_area.color = color;
		for (int i = 0; i < points.size(); i++) {
			Vertex2D p = (Vertex2D) points.elementAt(i);
			Vector2D v = new Vector2D(pivot, p);
			v.multiply(scale);
			v = Vector2D.rotate(v, theta);
			new_area.points.addElement(new Vertex2D(pivot.x + v.x, pivot.y + v.y));
		}
		return new_area;
	}
	/**
	 * Sets the positions of my points to those of the given area.
	 */
	public void set_position_and_scale(Area base_area)
	{
		for (int i = 0; i < base_area.points.size(); i++) {
			Vertex2D p = (Vertex2D) points.elementAt(i);
			Vertex2D q = (Vertex2D) base_area.points.elementAt(i);
			if (p != null) {
				p.x = q.x;
				p.y = q.y;
			}
		}
		triangles = null;
	}
	/**
	 * (Re)generates triangles and the mesh.
	 */
	public void generate_triangles()
	{
		triangles = Triangulation.triangulate(points);
		mesh = new Mesh(points, 40.0);
	}
	/**
	 * Returns true if my area contains p.
	 */
	public boolean enclose(Vertex2D p)
	{
		return enclose(points, p);
	}
	/**
	 * Returns true if p is contained in points.
	 * Points may not be complete polygon.
	 */
	public static boolean enclose(Vector points, Vertex2D p)
	{
		Vertex2D q1 = (Vertex2D) points.elementAt(points.size() - 1);
		double sum_angle = 0;
		for (int i = 0; i < points.size(); i++) {
			Vertex2D q0 = q1;
			q1 = (Vertex2D) points.elementAt(i);
			Vector2D v0 = new Vector2D(p, q0);
			Vector2D v1 = new Vector2D(p, q1);
			sum_angle += v0.get_angle180(v1);
		}
		return (sum_angle < -180 || sum_angle > 180);
	}
	/**
	 * Returns a duplicate.
	 */
	public Area get_duplicated()
	{
		Vector new_points = new Vector();
		for (int i = 0; i < points.size(); i++) {
			new_points.addElement(new Vertex2D((Vertex2D) points.elementAt(i)));
		}
		Area area = new Area(new_points, color);
		area.triangles = null;
		return area;
	}
	/**
	 * Load.
	 */
	public void load(BufferedReader in) throws IOException
	{
		color = Stroke.load_color(in.readLine());
		points = Stroke.load_points(in.readLine());
	}
	/**
	 * Removes dangling vertices from a points vector (polygon) if there are any.
	 */
	public static Vector trim_dangling(Vector points)
	{
		for (int i = 0; i < points.size() - 2; i++) {
			Vertex2D v0 = (Vertex2D) points.elementAt(i);
			Vertex2D v2 = (Vertex2D) points.elementAt(i + 2);
			while (v0.same_position(v2)) {
				points.removeElementAt(i);
				points.removeElementAt(i);
				if (i > 0) i--;
				v0 = (Vertex2D) points.elementAt(i);
				v2 = (Vertex2D) points.elementAt(Util.mod(i + 2, points.size()));
			}
		}
		for (int i = 0; i < points.size() - 2; i++) {
			Vertex2D v0 = (Vertex2D) points.elementAt(i);
			Vertex2D v1 = (Vertex2D) points.elementAt(i + 1);
			Vertex2D v2 = (Vertex2D) points.elementAt(i + 2);
			Vector2D vec10 = new Vector2D(v1, v0);
			Vector2D vec12 = new Vector2D(v1, v2);
			if (Math.abs(Vector2D.sin(vec10, vec12)) < 0.001 && Vector2D.dot_product(vec10, vec12) >= 0) {
				points.removeElementAt(i + 1);
				i--;
			}
		}
		return points;
	}
	/**
	 * Saves an area.
	 */
	public void save(BufferedWriter out) throws IOException
	{
		out.write("area"); out.newLine();
		out.write(Stroke.save_color(color)); out.newLine();
		out.write(Stroke.save_points(points)); out.newLine();
	}
	/**
	 * Returns the index of the closest point.
	 */
	int find_closest_point_index(double p[])
	{
		double min_distance = Double.MAX_VALUE;
		int min_index = 0;
		Vertex2D p0 = new Vertex2D(p[0], p[1]);
		for (int j = 0; j < points.size(); j++) {
			Vertex2D p1 = (Vertex2D) points.elementAt(j);
			double distance = Vertex2D.distance(p1, p0);
			if (distance < min_distance) {
				min_index = j;
				min_distance = distance;
			}
		}
		return min_index;
	}
	/**
	 * Moves the area by (dx, dy).
	 */
	public void move_relative(double dx, double dy)
	{
		for (int i = 0; i < points.size(); i++) {
			Vertex2D p = (Vertex2D) points.elementAt(i);
			if (p != null) {
				p.x += dx;
				p.y += dy;
			}
		}
		triangles = null;
	}
}
