/*
 * Geometry helpers for strokes held as Vectors of Vertex2D: length, even arc-length resampling,
 * neighbour smoothing, corner detection, signed area and nearest-vertex distance. Stroke overloads
 * run the Vector version on stroke.points and wrap the result in a new Stroke. The corner-aware
 * resamplers resample span by span between detected corners and set the corner flags that
 * split_at_corners cuts at.
 */
package board;

import java.awt.Graphics;
import java.awt.Point;
import java.util.Vector;

public class StrokeAnalyzer {
    /**
     * get length of Vector of Vertex2D
     */
    public static double get_length(Vector stroke) {
	double length = 0.0;
	for (int i = 0; i < stroke.size() - 1; i++) {
	    Vertex2D p = (Vertex2D) (stroke.elementAt(i));
	    Vertex2D q = (Vertex2D) (stroke.elementAt(i + 1));
	    length += Vertex2D.distance(p, q);
	}
	return length;
    }
    /**
     * Places n-1 samples at equal arc-length steps of length/n between the original first and last
     * vertex, each interpolated inside the segment that spans it. Here total is the arc length up
     * to next and prev_total the length up to prev. Example: (0,0),(10,0) with n=2 gives unit 5,
     * one sample at fraction 0.5, and the result (0,0),(5,0),(10,0).
     */
    public static Vector resample_by_number(Vector stroke, double n) {
	if (stroke.size() <= 1) {
	    return stroke;
	}
	double length = get_length(stroke);
	double unit = length / n;
	
	Vertex2D v0 = (Vertex2D)(stroke.elementAt(0));
	Vertex2D v1 = (Vertex2D)(stroke.elementAt(stroke.size() - 1));
	
	Vector resampled = new Vector();
	resampled.addElement(v0);
	int count = 0;
	
	double total = 0.0;
	double prev_total = 0.0;
	Vertex2D prev = v0;
	double next_spot = unit;
	
	for (int index = 1; index != stroke.size(); index++) {
	    Vertex2D	next = (Vertex2D)(stroke.elementAt(index));
	    total += Vertex2D.distance(prev, next);
	    while(total >= next_spot) {
		Vertex2D new_vertex = Vertex2D.interpolate(prev, next, (next_spot - prev_total) / (total - prev_total));
		resampled.addElement(new_vertex);
		next_spot += unit;
		count++;
		// Caps the samples at n-1, so rounding on the last segment cannot add one on top of the
		// endpoint appended after the loop.
		if (count == n - 1.0) {
		    break;
		}
	    }
	    if (count == n - 1.0) {
		break;
	    }
	    prev = next;
	    prev_total = total;
	}
	resampled.addElement(v1);
	
	return resampled;
    }

    public static Vector resample_by_length(Vector stroke, double UNIT_LENGTH) {
	if (stroke.size() <= 1) {
	    return stroke;
	}
	double length = get_length(stroke);
	// Rounds to the nearest count and never goes below 2. Length 23 with unit 10 gives 2.8, cast
	// to 2. Length 7 gives 1, which is raised to 2, so at least three points come back.
	int n = (int)(length/UNIT_LENGTH + 0.5);
	if (n < 2) {
	    n = 2;
	}
	
	return resample_by_number(stroke, n);
    }

    public static Stroke resample_by_number(Stroke stroke, double n) {
	return new Stroke(resample_by_number(stroke.points, n), stroke);
    }
    public static Stroke resample_by_length(Stroke stroke, double n) {
	return new Stroke(resample_by_length(stroke.points, n), stroke);
    }
    public static Stroke smooth(Stroke stroke) {
	return new Stroke(smooth(stroke.points));
    }
    public static Stroke smooth_preserve_sharp(Stroke stroke) {
	return new Stroke(smooth_preserve_sharp(stroke.points));
    }

    /**
     * Cuts after each flagged vertex except the last. The flagged vertex ends one piece, and a new
     * Vertex2D built from it starts the next, so A, B (corner), C gives [A, B] and [copy of B, C].
     * The flag is cleared on the input's own vertex.
     */
    public static Vector split_at_corners(Stroke stroke) {
	Vector strokes = new Vector();
	Vector points = new Vector();
	for (int i = 0; i < stroke.size(); i++) {
	    Vertex2D v = stroke.getPoint(i);
	    points.addElement(v);
	    if (i == stroke.size() - 1) {
		break;
	    }
	    if (v.corner) {
		strokes.addElement(new Stroke(points, stroke));
		v.corner = false;
		points = new Vector();
		points.addElement(new Vertex2D(v));
	    }
	}
	strokes.addElement(new Stroke(points, stroke));
	return strokes;
    }

    /**
     * Endpoints pass through unchanged. Each interior point goes through Vertex2D.mid_point with
     * the average of its original neighbours. Neighbours are read from the input, so earlier
     * results never feed later ones.
     */
    public static Vector smooth(Vector points) {
	Vector new_points = new Vector();
	for (int i = 0; i < points.size(); i++) {
	    Vector2D v = (Vertex2D)points.elementAt(i);
	    if (i > 0 && i < points.size() - 1) {
		Vertex2D prev = (Vertex2D)points.elementAt(i - 1);
		Vertex2D next = (Vertex2D)points.elementAt(i + 1);
		Vector2D mid = Vector2D.multiply(Vector2D.add(prev, next), 0.5);
		v = Vertex2D.mid_point(v, mid);
	    }
	    new_points.addElement(v);
	}
	return new_points;
    }
    
    public static Vector smooth_preserve_sharp(Vector points) {
	Vector new_points = new Vector();
	for (int i = 0; i < points.size(); i++) {
	    Vector2D v = (Vertex2D)points.elementAt(i);
	    if (i > 0 && i < points.size() - 1) {
		Vertex2D prev = (Vertex2D)points.elementAt(i - 1);
		Vertex2D next = (Vertex2D)points.elementAt(i + 1);
		// A positive dot product of the offsets to both neighbours means they meet at under 90
		// degrees, whichever way the offsets point. Example: prev (0,0), v (1,0), next (0,1) gives
		// 1, so v is kept, while a straight run gives -1 and is smoothed.
		Vector2D vec0 = new Vector2D(v, prev);
		Vector2D vec1 = new Vector2D(v, next);
		// sharp point: keep it unsmoothed
		if (Vector2D.dot_product(vec0, vec1) > 0){
		    new_points.addElement(v);
		    continue;
		}
		Vector2D mid = Vector2D.multiply(Vector2D.add(prev, next), 0.5);
		v = Vertex2D.mid_point(v, mid);
	    }
	    new_points.addElement(v);
	}
	return new_points;
    }

    public static void paint_stroke(Vector points, Graphics g){
	for (int i = 0; i < points.size() - 1; i++) {
	    Vertex2D p = (Vertex2D)(points.elementAt(i));
	    Vertex2D q = (Vertex2D)(points.elementAt(i + 1));

	    g.drawLine((int)p.x, (int)p.y, (int)(q.x), (int)(q.y));
	}
    }

    /**
     * Keeps the spacing at exactly unit from the start, so the shorter leftover becomes the last
     * gap. A straight length of 25 with unit 10 yields points at 0, 10, 20 and 25. Inputs of two
     * or fewer points are returned as they are.
     */
    public static Vector  resample_by_length_stable(Vector stroke, double unit) {
	if (stroke.size() <= 2) {
	    return stroke;
	}
	
	Vertex2D v0 = (Vertex2D)(stroke.elementAt(0));
	Vertex2D v1 = (Vertex2D)(stroke.elementAt(stroke.size() - 1));
	
	Vector resampled = new Vector();
	resampled.addElement(v0);
	
	double total = 0.0;
	double prev_total = 0.0;
	Vertex2D prev = v0;
	double next_spot = unit;
	
	int count = 0;
	for (int index = 1; index != stroke.size(); index++) {
	    Vertex2D	next = (Vertex2D)(stroke.elementAt(index));
	    total += Vertex2D.distance(prev, next);
	    while(total >= next_spot) {
		Vertex2D new_vertex = Vertex2D.interpolate(prev, next, (next_spot - prev_total) / (total - prev_total));
		resampled.addElement(new_vertex);
		next_spot += unit;
		count++;
	    }
	    prev = next;
	    prev_total = total;
	}
	resampled.addElement(v1);
	
	return resampled;
    }

    public static Stroke resample_by_length_stable(Stroke stroke, double n) {
	return new Stroke(resample_by_length_stable(stroke.points, n), stroke);
    }

    public static Stroke enlarge(Stroke stroke) {
	Stroke new_stroke = new Stroke();
	for (int i = 0; i < stroke.points.size(); i++) {
	    Vertex2D v = (Vertex2D)(stroke.points.elementAt(i));
	    new_stroke.addPoint(new Vertex2D(v.x * 5.0, v.y * 5.0));
	}
	return new_stroke;
    }
    /**
     * Shoelace sum, starting with the closing pair from last to first. With the usual 2D cross
     * product it is twice the signed area. It needs at least one point, since the last element is
     * read first.
     */
    public static double calculate_area(Vector stroke) {
	Vertex2D p = (Vertex2D)(stroke.elementAt(stroke.size() - 1));
	double area = 0.0;
	for (int i = 0; i < stroke.size(); i++) {
	    Vertex2D q = (Vertex2D)(stroke.elementAt(i));
	    area += Vector2D.cross_product(p, q);
	    p = q;
	}
	return area;
    }

    /**
     * A corner is an index from 3 to size-4 whose cosine at the angle to the points two steps away
     * on each side is at least -0.5, i.e. at most 120 degrees. It must also be a peak, strict on
     * the left, so a flat peak counts only once. Straight runs give -1 and an L bend about 0.
     */
    public static int[] get_corner_indices(Vector points){
	Vector corner_indices = new Vector();
	double cosines[] = new double[points.size()];
	for (int i = 2; i < points.size() - 2; i++) {
	    Vertex2D before = (Vertex2D)(points.elementAt(i - 2));
	    Vertex2D v = (Vertex2D)(points.elementAt(i));
	    Vertex2D after = (Vertex2D)(points.elementAt(i + 2));
	    Vector2D v0 = new Vector2D(v, before);
	    Vector2D v1 = new Vector2D(v, after);
	    cosines[i] = Vector2D.cos(v0, v1);
	}
	for (int i = 3; i < points.size() - 3; i++) {
	    if ((cosines[i] >= -0.5) && (cosines[i] > cosines[i - 1]) && (cosines[i] >= cosines[i + 1])) {
		corner_indices.addElement(new Integer(i));
	    }
	}
	
	// Entries 0 and size()-1 bracket the corners, so consecutive entries bound spans. With fewer
	// than seven points there are no corners.
	int[] ret = new int[corner_indices.size() + 2];
	ret[0] = 0;
	for (int i = 0; i < corner_indices.size(); i++) {
	    ret[i + 1] = ((Integer)(corner_indices.elementAt(i))).intValue();
	}
	ret[corner_indices.size() + 1] = points.size() - 1;
	return ret;
    }

    
    public static Vector resample_by_length_loop_with_corners(Vector points, double unit){
	if (points.size() <= 2) {
	    return points;
	}
	points = new Vector(points);
	for (int i = 0; i < points.size() - 1; i++) {
	    Vertex2D p = (Vertex2D)(points.elementAt(i));
	    Vertex2D q = (Vertex2D)(points.elementAt(i + 1));
	    // Stepping i back compares the same point with its new successor. Example:
	    // (0,0),(1,0),(2,0),(3,0) first loses (1,0), then (2,0) at exactly 2.0, leaving
	    // (0,0),(3,0).
	    if (Vertex2D.distance(p, q) <= 2.0) {
		points.removeElementAt(i + 1);
		i--;
	    }
	}
	int[] corners = get_corner_indices(points);
	Vector new_points = new Vector();
	new_points.addElement(points.elementAt(0));
	for (int i = 0; i < corners.length - 1; i++) {
	    Vector partial_points = new Vector();
	    for (int j = corners[i]; j <= corners[i + 1]; j++) {
		partial_points.addElement(points.elementAt(j));
	    }

	    // Span ends are the original vertex objects, which resample_by_number appends as they are.
	    // The corner flag set below therefore lands on the caller's vertices, the final endpoint
	    // included.
	    partial_points = resample_by_length(partial_points, unit);
	    for (int j = 1; j < partial_points.size(); j++) {
		new_points.addElement(partial_points.elementAt((j)));
	    }
	    ((Vertex2D)(new_points.elementAt(new_points.size() - 1))).corner = true;
	}
	return new_points;
    }

    
   /**
    * Same split as the loop variant, but without copying or dropping close points. Only the last
    * span keeps exact unit spacing; the others stretch their spacing to divide evenly.
    */
   public static Vector resample_by_length_stable_with_corners(Vector points, double unit){
	if (points.size() <= 2) {
	    return points;
	}
	int[] corners = get_corner_indices(points);
	Vector new_points = new Vector();
	new_points.addElement(points.elementAt(0));
	for (int i = 0; i < corners.length - 1; i++) {
	    Vector partial_points = new Vector();
	    for (int j = corners[i]; j <= corners[i + 1]; j++) {
		partial_points.addElement(points.elementAt(j));
	    }

	    if (i == corners.length - 2) {
		partial_points = resample_by_length_stable(partial_points, unit);
	    }else{
		partial_points = resample_by_length(partial_points, unit);
	    }
	 
	    for (int j = 1; j < partial_points.size(); j++) {
		new_points.addElement(partial_points.elementAt((j)));
	    }
	    ((Vertex2D)(new_points.elementAt(new_points.size() - 1))).corner = true;
	}
	return new_points;
    }

    public static Stroke resample_by_length_stable_with_corners(Stroke stroke, double n) {
	return new Stroke(resample_by_length_stable_with_corners(stroke.points, n), stroke);
    }
    /**
     * Measures to the nearest vertex, not to a segment. The value -1.0 means none found yet and is
     * returned for an empty stroke.
     */
    public static double distance(Vector stroke, Vertex2D p) {

	double min = -1.0;
	for (int i = 0; i < stroke.size(); i++) {
	    Vertex2D v = (Vertex2D)(stroke.elementAt(i));
	    double d = Vertex2D.distance(v, p);
	    if (min == -1.0 || min > d) {
		min = d;
	    }
	}
	return min;
    }
    public static double distance(Stroke stroke, Point p) {

	double min = -1.0;
	for(int i = 0; i < stroke.points.size(); i++){
	    Point v = (Point)(stroke.points.elementAt(i));
	    double d = Vector2D.distance(v, p);
	    if (min == -1.0 || min > d) {
		min = d;
	    }
	}
	return min;
    }
}
