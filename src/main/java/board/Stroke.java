/*
 * Models a polyline of Vertex2D points with a pen radius, a color and a cached bounding box. It
 * answers geometry queries such as distance to a point or another stroke, edge crossing, a
 * winding-angle enclosure test and the closest point along the path. Transforms either return new
 * strokes or move points in place. A compact text format stores the first point absolutely and
 * each later point as a delta. A null entry in points acts as a separator written by addEdge; the
 * copy, move and bbox code skip it. When the first and last points share a position, getPoint
 * wraps indices around the loop.
 */
package board;

import java.awt.Color;
import java.awt.Graphics;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.Serializable;
import java.util.StringTokenizer;
import java.util.Vector;

public class Stroke implements Serializable {
	/**
	 * May hold null separators added by addEdge; the constructors taking a Vector keep the
	 * caller's instance rather than copying it.
	 */
	public Vector points;				// Vertex2D
	/**
	 * Pads the bounding box on every side and is multiplied by the scale factor in
	 * get_scaled_and_rotated.
	 */
	public double radius = 4.0;
	/**
	 * Cached box; move_absolute and direct edits of points leave it stale until update_bbox or
	 * get_bbox runs.
	 */
	public Rectangle2D bbox;
	double temp_distance;				// for temporary use

	Vector grabbed_strokes = new Vector(); // Stroke
	public Color color;

	/**
	 * A single-point stroke measures straight to that point; otherwise the minimum over
	 * consecutive edges is kept, with -1 meaning no edge seen yet, so an empty stroke returns -1.
	 */
	public double distance(Vertex2D p) {
		if (points.size() == 1)
			return Vertex2D.distance((Vertex2D) points.elementAt(0), p);
		double min = -1;
		for (int i = 0; i < points.size() - 1; i++) {
			Vertex2D v0 = (Vertex2D) points.elementAt(i);
			Vertex2D v1 = (Vertex2D) points.elementAt(i + 1);
			double d = new Edge2D(v0, v1).distance(p);
			if (min == -1 || min > d)
				min = d;
		}
		return min;
	}

	/**
	 * Compares every edge pair; if either stroke has fewer than two points no pair exists and
	 * Double.MAX_VALUE comes back.
	 */
	public static double distance(Stroke s1, Stroke s2) {
		double min = Double.MAX_VALUE;

		for (int i = 0; i < s1.points.size() - 1; i++) {
			Edge2D e1 = new Edge2D(s1.getPoint(i), s1.getPoint(i + 1));
			for (int j = 0; j < s2.points.size() - 1; j++) {
				Edge2D e2 = new Edge2D(s2.getPoint(j), s2.getPoint(j + 1));
				double d = Edge2D.distance(e1, e2);
				if (d < min)
					min = d;
			}
		}
		return min;
	}

	/**
	 * Copies each vertex and keeps nulls in place so separator positions survive.
	 */
	public static Vector get_duplicated_points(Vector src) {
		Vector points = new Vector(); // Vertex2D
		Vertex2D p;
		for (int i = 0; i < src.size(); i++) {
			p = (Vertex2D) src.elementAt(i);
			if (p == null)
				points.addElement(null);
			else
				points.addElement(new Vertex2D(p));
		}
		return points;
	}

	/**
	 * Reverses save_points: the first pair is absolute and each later pair is added to the
	 * previous absolute point, so "10 20 3 -5" yields (10,20) then (13,15). A trailing lone x
	 * token is dropped, and a non-numeric token throws NumberFormatException.
	 */
	public static Vector load_points(String s) {
		Vector points = new Vector(); // Vertex2D
		StringTokenizer st = new StringTokenizer(s);
		Vertex2D p;
		double x, y;
		String token;
		Vertex2D prev_p = null;

		while (st.hasMoreTokens()) {
			token = st.nextToken();
			x = new Double(token).doubleValue();
			if (!st.hasMoreTokens())
				break;
			token = st.nextToken();
			y = new Double(token).doubleValue();
			p = new Vertex2D(x, y);
			if (prev_p != null) {
				p.x = p.x + prev_p.x;
				p.y = p.y + prev_p.y;
			}
			points.addElement(p);
			prev_p = p;
		}
		return points;
	}

	public void addPoint(double x, double y) {
		addPoint(new Vertex2D(x, y));
	}

	/**
	 * Each append rescans all points for the bbox, so building n points one by one costs O(n^2).
	 */
	public void addPoint(Vertex2D p) {
		points.addElement(p);
		update_bbox();
	}

	/**
	 * Tests each edge with Edge2D.touch; a stroke with fewer than two points has no edges and
	 * returns false.
	 */
	public boolean on_stroke(Vertex2D p) {
		for (int i = 0; i < points.size() - 1; i++) {
			Edge2D e = new Edge2D(getPoint(i), getPoint(i + 1));
			if (Edge2D.touch(e, p))
				return true;
		}
		return false;
	}

	/**
	 * Needs at least one point, since firstPoint reads index 0.
	 */
	public boolean is_loop() {
		if (size() == 1)
			return false;
		return Vertex2D.same_position(firstPoint(), lastPoint());
	}

	public Rectangle2D get_bbox() {
		update_bbox();
		return bbox;
	}

	public static boolean touch(Stroke s1, Stroke s2) {
		for (int i = 0; i < s1.points.size() - 1; i++) {
			Edge2D e1 = new Edge2D(s1.getPoint(i), s1.getPoint(i + 1));
			for (int j = 0; j < s2.points.size() - 1; j++) {
				Edge2D e2 = new Edge2D(s2.getPoint(j), s2.getPoint(j + 1));
				if (Edge2D.cross(e1, e2))
					return true;
			}
		}
		return false;
	}

	public Vertex2D firstPoint() {
		return (Vertex2D) points.elementAt(0);
	}

	/**
	 * Copies points, bbox, radius and color; grabbed_strokes starts empty in the copy.
	 */
	public Stroke get_duplicated() {
		Stroke st = new Stroke();
		st.points = get_duplicated_points(this.points);
		st.bbox = new Rectangle2D(this.bbox);
		st.set_style(this);
		return st;
	}

	public Vertex2D lastPoint() {
		return (Vertex2D) points.elementAt(points.size() - 1);
	}

	/**
	 * In a loop the last point repeats the first, so the period is size-1: with 5 points
	 * getPoint(-1) gives index 3 and getPoint(5) gives index 1. On a non-loop, out-of-range
	 * indices return null.
	 */
	public Vertex2D getPoint(int idx) {
		if (is_loop()) {
			while (idx < 0)
				idx = idx + size() - 1;
			while (idx > size() - 1)
				idx = idx - (size() - 1);
		}
		if (idx < 0 || idx >= size())
			return null;
		return (Vertex2D) points.elementAt(idx);
	}

	public static String save_color(double[] c) {
		return "" + c[0] + " " + c[1] + " " + c[2];
	}

	/**
	 * Reads only the point line, so the "stroke" header written by save must already be consumed;
	 * color and radius are not restored.
	 */
	public void load(BufferedReader fin) throws IOException {
		String s = fin.readLine();
		points = load_points(s);
		update_bbox();
	}

	public void save(BufferedWriter fout) throws IOException {
		fout.write("stroke");
		fout.newLine();
		String s = save_points(points);
		fout.write(s);
		fout.newLine();
	}

	public boolean intersects(Stroke e) { // return true if this stroke and e intersect
		for (int i = 0; i < points.size() - 1; i++) {
			Vertex2D p0 = (Vertex2D) points.elementAt(i);
			Vertex2D p1 = (Vertex2D) points.elementAt(i + 1);
			if (e.intersects(p0, p1))
				return true;
		}
		return false;
	}

	public boolean intersects(Vertex2D p0, Vertex2D p1) { // return true if edge
		// p0,p1 and this stroke intersect
		for (int i = 0; i < points.size() - 1; i++) {
			Vertex2D q0 = (Vertex2D) points.elementAt(i);
			Vertex2D q1 = (Vertex2D) points.elementAt(i + 1);
			if (intersects(p0.x, p0.y, p1.x, p1.y, q0.x, q0.y, q1.x, q1.y)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Builds each segment's line equation a*x+b*y+c and requires the other segment's endpoints to
	 * give a product <= 0, so touching counts. For (0,0)-(2,2) against (0,2)-(2,0) the first
	 * products are 4 and -4, giving true. Collinear segments make every product zero and so also
	 * count.
	 */
	public boolean intersects(double x1, double y1, double x2, double y2,
			double xx1, double yy1, double xx2, double yy2) {
		double a0 = y1 - y2;
		double b0 = x2 - x1;
		double c0 = y2 * x1 - x2 * y1;

		double a1 = yy1 - yy2;
		double b1 = xx2 - xx1;
		double c1 = yy2 * xx1 - xx2 * yy1;
		if ((a0 * xx1 + b0 * yy1 + c0) * (a0 * xx2 + b0 * yy2 + c0) <= 0)
			if ((a1 * x1 + b1 * y1 + c1) * (a1 * x2 + b1 * y2 + c1) <= 0)
				return true;
		return false;
	}

	public double length() {
		double length = 0;
		for (int i = 0; i < points.size() - 1; i++) {
			Vertex2D p0 = (Vertex2D) points.elementAt(i);
			Vertex2D p1 = (Vertex2D) points.elementAt(i + 1);
			length = length + Vertex2D.distance(p0, p1);
		}
		return length;
	}

	/**
	 * Scales about the origin and truncates to int; the result keeps the default radius and black
	 * color.
	 */
	public static Stroke scale(Stroke src, double m) {
		Stroke new_s = new Stroke();

		for (int i = 0; i < src.points.size(); i++) {
			Vertex2D p = (Vertex2D) src.points.elementAt(i);
			new_s.addPoint((int) (p.x * m), (int) (p.y * m));
		}
		new_s.update_bbox();
		return new_s;
	}

	/**
	 * Keeps fractional coordinates, unlike scale; the style is not copied.
	 */
	public static Stroke move(Stroke stroke, Vertex2D v) {
		Stroke new_s = new Stroke();

		for (int i = 0; i < stroke.points.size(); i++) {
			Vertex2D p = (Vertex2D) stroke.points.elementAt(i);
			new_s.addPoint(p.x + v.x, p.y + v.y);
		}
		new_s.update_bbox();
		return new_s;
	}

	/**
	 * Works in place and shifts bbox directly instead of rescanning; null separators are skipped.
	 */
	public void move_relative(double dx, double dy) {
		Vertex2D p;

		for (int i = 0; i < points.size(); i++) {
			p = (Vertex2D) points.elementAt(i);
			if (p != null) {
				p.x += dx;
				p.y += dy;
			}
		}
		bbox.x += dx;
		bbox.y += dy;
	}

	/**
	 * True when every point of this stroke lies inside or on s; an empty stroke gives true.
	 */
	public boolean closedBy(Stroke s) {
		for (int i = 0; i < points.size(); i++) {
			Vertex2D p = (Vertex2D) this.points.elementAt(i);
			if (!s.enclose(p))
				return false;
		}
		return true;
	}

	/**
	 * path_length holds the arc length up to the start of edge i. With edges of length 3 and 4 and
	 * the foot 1 unit into the second edge, the result records 3+1=4 and index 1. Ties keep the
	 * earlier edge because of the strict comparison, and fewer than two points return null.
	 */
	public VertexOnStroke find_closest_VertexOnStroke(Vertex2D p) {
		VertexOnStroke closest_vertex = null;
		Vertex2D v0, v1;
		double min = -1, d;
		double path_length = 0;
		Vertex2D v;

		for (int i = 0; i < points.size() - 1; i++) {
			v0 = (Vertex2D) points.elementAt(i);
			v1 = (Vertex2D) points.elementAt(i + 1);
			d = new Edge2D(v0, v1).distance(p);
			if (min == -1 || min > d) {
				min = d;
				v = new Edge2D(v0, v1).find_closest_vertex(p);
				closest_vertex = new VertexOnStroke(v, this, path_length
						+ Vertex2D.distance(v0, v), i);
				closest_vertex.distance = d;
			}
			path_length = path_length + Vertex2D.distance(v0, v1);
		}
		return closest_vertex;
	}

	/**
	 * Only strokes whose color is Color.red draw. The graph plots accumulated turning angle
	 * against normalized arc length in a 50x50 box placed 20 pixels below the bbox.
	 */
	public void paint_graph(Graphics g) {
		if (color != Color.red)
			return;
		int shift_y = (int) (bbox.y + bbox.height + 20);
		int shift_x = (int) bbox.x;
		int h = 50, w = 50;

		g.setColor(Color.yellow);
		g.drawRect(shift_x, shift_y, w, h);

		g.setColor(Color.red);

		double len = length();
		Vector2D prev_vec, next_vec;
		prev_vec = new Vector2D(1, 0);
		double angle = 0;
		int y;
		double x = shift_x, prev_x = shift_x;
		double m;
		Vertex2D p0, p1;
		for (int i = 0; i < points.size() - 1; i++) {
			p0 = (Vertex2D) points.elementAt(i);
			p1 = (Vertex2D) points.elementAt(i + 1);
			next_vec = new Vector2D(p0, p1);

			// Turns are summed from an initial +x heading. Dividing by 360 and keeping the
			// fraction wraps them, so an angle of 450 gives m=0.25 and y=shift_y+12.
			angle = angle + prev_vec.get_angle180(next_vec);
			// Advances by the edge's share of the total length, so the whole stroke spans exactly
			// w.
			x = x + w * Vertex2D.distance(p0, p1) / len;
			m = angle / 360;
			m = m - Math.floor(m);
			y = (int) (shift_y + h * m);

			g.drawLine((int) prev_x, y, (int) x, y);

			prev_x = x;
			prev_vec = next_vec;
		}
	}

	/**
	 * A loop has no ends, so no index is terminal.
	 */
	public boolean is_terminal(int index) {
		if (is_loop())
			return false;
		return (index == 0) || (index == points.size() - 1);
	}

	/**
	 * The -1 box is a placeholder until the first addPoint or update_bbox.
	 */
	public Stroke() {
		points = new Vector();
		bbox = new Rectangle2D(-1, -1, -1, -1);
		color = Color.black;
	}

	Stroke(Color c) {
		this();
		color = c;
	}

	/**
	 * Repeats the default initialization instead of calling this(), so both must be changed
	 * together.
	 */
	Stroke(int x, int y) {
		color = Color.black;
		points = new Vector();
		bbox = new Rectangle2D(-1, -1, -1, -1);
		addPoint(new Vertex2D(x, y));
	}

	public Stroke(Vector v) { // vector of Vertex2D
		color = Color.black;
		points = v;
		update_bbox();
	}

	Stroke(Vector v, double r) { // vector of Vertex2D
		radius = r;
		color = Color.black;
		points = v;
		update_bbox();
	}

	Stroke(Vector v, double r, Color c) { // vector of Vertex2D
		radius = r;
		color = c;
		points = v;
		update_bbox();
	}

	/**
	 * Style is taken first, then the points; the bbox is computed with the copied radius.
	 */
	Stroke(Vector v, Stroke s) { // vector of Vertex2D
		set_style(s);
		points = v;
		update_bbox();
	}

	Stroke(Vertex2D p0, Vertex2D p1, Color c) {
		this(p0, p1);
		color = c;
	}

	Stroke(Vertex2D p0) {
		this();
		addPoint(p0);
	}

	Stroke(Vertex2D p0, Vertex2D p1) {
		color = Color.black;
		points = new Vector();
		bbox = new Rectangle2D(-1, -1, -1, -1);
		addPoint(p0);
		addPoint(p1);
	}

	Stroke(Vertex2D p0, Vertex2D p1, Stroke style) {
		this(p0, p1);
		set_style(style);
	}

	Stroke(Vertex2D p0, Vertex2D p1, Vertex2D p2) {
		color = Color.black;
		points = new Vector();
		bbox = new Rectangle2D(-1, -1, -1, -1);
		addPoint(p0);
		addPoint(p1);
		addPoint(p2);
	}

	/**
	 * Copies coordinates index by index, so this stroke needs at least as many points as src. The
	 * bbox is copied rather than recomputed, and color is left unchanged.
	 */
	public void set_position_and_scale(Stroke src) {
		Vertex2D p, new_p;

		for (int i = 0; i < src.points.size(); i++) {
			p = (Vertex2D) points.elementAt(i);
			new_p = (Vertex2D) src.points.elementAt(i);
			if (p != null) {
				p.x = new_p.x;
				p.y = new_p.y;
			}
		}
		bbox = new Rectangle2D(src.bbox);
		radius = src.radius;
	}

	public int size() {
		return points.size();
	}

	/**
	 * Each offset from center is scaled, then rotated, then re-added. For center (0,0), point
	 * (1,0) and scale 2 the offset becomes (2,0) before rotation. Radius scales too and color is
	 * kept, and coordinates are not truncated.
	 */
	public Stroke get_scaled_and_rotated(Vertex2D center, double scale,
			double angle) {
		Stroke new_stroke = new Stroke();

		new_stroke.radius = this.radius * scale;
		new_stroke.color = this.color;

		for (int i = 0; i < this.points.size(); i++) {
			Vertex2D p = (Vertex2D) this.points.elementAt(i);
			Vector2D v = new Vector2D(center, p);
			v.multiply(scale);
			v = Vector2D.rotate(v, angle);
			new_stroke.addPoint(center.x + v.x, center.y + v.y);
		}
		new_stroke.update_bbox();
		return new_stroke;
	}

	/**
	 * Truncates to int and keeps the default radius and color.
	 */
	public Stroke get_scaled(Vertex2D center, double scale) {
		Stroke new_stroke = new Stroke();

		for (int i = 0; i < this.points.size(); i++) {
			Vertex2D p = (Vertex2D) this.points.elementAt(i);
			Vector2D v = new Vector2D(center, p);
			v.multiply(scale);
			new_stroke.addPoint((int) (center.x + v.x), (int) (center.y + v.y));
		}
		new_stroke.update_bbox();
		return new_stroke;
	}

	public boolean enclose(Vector points) {
		for (int i = 0; i < points.size(); i++) {
			if (!enclose((Vertex2D) points.elementAt(i)))
				return false;
		}
		return true;
	}

	/**
	 * Points on the stroke count as inside before the angle test runs.
	 */
	public boolean enclose(Vertex2D p) {
		if (on_stroke(p))
			return true;

		// sum of the angles seen from p over all edges (winding test)
		Vertex2D q0, q1; // current edge
		Vector2D v0, v1;
		// Starting from the last point includes the closing edge back to the first.
		q0 = (Vertex2D) points.elementAt(points.size() - 1);
		double angle = 0;
		for (int i = 0; i < points.size(); i++) {
			q1 = (Vertex2D) points.elementAt(i);
			v0 = new Vector2D(p, q0);
			v1 = new Vector2D(p, q1);
			angle = angle + v0.get_angle180(v1);
			q0 = q1;
		}
		// Inside points sum to about a full turn and outside points to about zero, so a threshold
		// of 180 splits the two cases.
		if (angle < -180 || angle > 180)
			return true;
		return false;
	}

	/********************************************
	 * 
	 * functions for loading and saving
	 * 
	 ********************************************/
	public static String save_points(Vector points) {
		// For (10,20),(13,15) this writes "10.0 20.0 3.0 -5.0 ", with a trailing space, which
		// load_points parses back.
		Vertex2D p;
		Vertex2D prev_p = null;
		String s = "";

		for (int i = 0; i < points.size(); i++) {
			p = (Vertex2D) points.elementAt(i);
			if (prev_p == null)
				s = s + p.x + " " + p.y + " ";
			else
				s = s + (p.x - prev_p.x) + " " + (p.y - prev_p.y) + " ";
			prev_p = p;
		}
		return s;
	}

	/**
	 * Needs at least three tokens; fewer throw NoSuchElementException.
	 */
	public static double[] load_color(String s) {
		StringTokenizer st = new StringTokenizer(s);
		double[] color = new double[3];
		color[0] = new Double(st.nextToken()).doubleValue();
		color[1] = new Double(st.nextToken()).doubleValue();
		color[2] = new Double(st.nextToken()).doubleValue();
		return color;
	}

	/**
	 * Measures the chord between the ends, and is zero below two points.
	 */
	public double direct_length() {
		if (points.size() < 2)
			return 0;
		Vertex2D p0 = (Vertex2D) points.elementAt(0);
		Vertex2D p1 = (Vertex2D) points.elementAt(points.size() - 1);
		return Vertex2D.distance(p0, p1);
	}

	/**
	 * Refreshes the bbox first; the radius padding is added equally on both sides, so it barely
	 * moves the center.
	 */
	public Vertex2D get_center() {
		Rectangle2D bbox = get_bbox();
		return new Vertex2D(bbox.x + bbox.width / 2, bbox.y + bbox.height / 2);
	}

	/**
	 * Appends copies of both endpoints plus a null, so one stroke can hold disjoint segments.
	 */
	public void addEdge(Vertex2D p0, Vertex2D p1) {
		addPoint(new Vertex2D(p0));
		addPoint(new Vertex2D(p1));
		addPoint(null);
	}

	/**
	 * Length 11 over chord 10 gives 1.1, which is straight. A zero chord gives Infinity or NaN,
	 * and either compares false.
	 */
	public boolean straight() {
		if ((1.0 * length() / direct_length()) < 1.2)
			return true;
		return false;
	}

	/**
	 * v needs at least as many entries as points; the bbox is not updated.
	 */
	public void move_absolute(Vector v) {
		Vertex2D p, new_p;

		for (int i = 0; i < points.size(); i++) {
			p = (Vertex2D) points.elementAt(i);
			new_p = (Vertex2D) v.elementAt(i);
			if (p != null) {
				p.x = new_p.x;
				p.y = new_p.y;
			}
		}
	}

	/*************************************************
	 * 
	 * BBOX
	 * 
	 *************************************************/
	public void update_bbox() {
		// Null separators are skipped. With x from 10 to 20 and radius 4 the box starts at 6 and
		// has width 24-6+1=19. The +1 makes the int width inclusive.
		double x0, y0, x1, y1;

		// An empty stroke gets a zero box instead of MAX_VALUE bounds.
		if (points.size() == 0) {
			bbox = new Rectangle2D(0, 0, 0, 0);
			return;
		}

		x0 = Double.MAX_VALUE;
		y0 = Double.MAX_VALUE;
		x1 = -Double.MAX_VALUE;
		y1 = -Double.MAX_VALUE;

		for (int i = 0; i < points.size(); i++) {
			Vertex2D p = (Vertex2D) points.elementAt(i);
			if (p == null)
				continue;
			if (x0 > p.x)
				x0 = p.x;
			if (y0 > p.y)
				y0 = p.y;
			if (x1 < p.x)
				x1 = p.x;
			if (y1 < p.y)
				y1 = p.y;
		}
		x0 = x0 - radius;
		y0 = y0 - radius;
		x1 = x1 + radius;
		y1 = y1 + radius;
		bbox = new Rectangle2D((int) x0, (int) y0, (int) (x1 - x0 + 1),
				(int) (y1 - y0 + 1));
	}

	/*************************************************
	 * 
	 * style
	 * 
	 *************************************************/
	public void set_style(Stroke stroke) {
		// Copies only radius and color; points and bbox are untouched.
		radius = stroke.radius;
		color = stroke.color;
	}

}
