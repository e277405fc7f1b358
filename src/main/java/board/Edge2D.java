package board;

/**
 * Segment from start to end.
 */
public class Edge2D{
	public Vertex2D start, end;

	public Edge2D(Vertex2D start, Vertex2D end){
		this.start = start;
		this.end = end;
	}

	public double length(){
		return Vertex2D.distance(start, end);
	}

	public Vertex2D get_the_other_vertex(Vertex2D v){
		if (v == start) return end;
		return start;
	}

	// start or end itself when p is beyond them, otherwise a new vertex on the segment
	public Vertex2D find_closest_vertex(Vertex2D p){
		Vector2D vec = new Vector2D(start, end);
		double d = Vector2D.dot_product(vec, new Vector2D(start, p));
		double length2 = Vector2D.dot_product(vec, vec);
		if (d <= 0) return start;
		if (d >= length2) return end;
		return Vertex2D.interpolate(start, end, d / length2);
	}

	// distance from p to the segment
	public double distance(Vertex2D p){
		return Vertex2D.distance(find_closest_vertex(p), p);
	}

	public static double distance(Edge2D e0, Edge2D e1){
		if (cross(e0, e1)) return 0;
		return Math.min(Math.min(e0.distance(e1.start), e0.distance(e1.end)),
			Math.min(e1.distance(e0.start), e1.distance(e0.end)));
	}

	// true when v lies on the segment
	public static boolean touch(Edge2D e, Vertex2D v){
		return e.distance(v) < 0.00001;
	}

	public static Vertex2D touch_point(Edge2D e, Vertex2D v){
		return new Vertex2D(e.find_closest_vertex(v));
	}

	// true when each segment has the ends of the other strictly on its two sides
	public static boolean cross(Edge2D e0, Edge2D e1){
		Vector2D vec0 = new Vector2D(e0.start, e0.end);
		Vector2D vec1 = new Vector2D(e1.start, e1.end);
		double s0 = Vector2D.cross_product(vec0, new Vector2D(e0.start, e1.start));
		double s1 = Vector2D.cross_product(vec0, new Vector2D(e0.start, e1.end));
		double t0 = Vector2D.cross_product(vec1, new Vector2D(e1.start, e0.start));
		double t1 = Vector2D.cross_product(vec1, new Vector2D(e1.start, e0.end));
		return s0 * s1 < 0 && t0 * t1 < 0;
	}

	// the crossing of the two segments, or null when they do not cross
	public static Vertex2D cross_point(Edge2D e0, Edge2D e1){
		if (!cross(e0, e1)) return null;
		Vector2D vec1 = new Vector2D(e1.start, e1.end);
		double t0 = Vector2D.cross_product(vec1, new Vector2D(e1.start, e0.start));
		double t1 = Vector2D.cross_product(vec1, new Vector2D(e1.start, e0.end));
		return Vertex2D.interpolate(e0.start, e0.end, t0 / (t0 - t1));
	}
}
