/*
 * Smoother lets a mouse drag smooth one stroke. The constructor picks the stroke under the mouse
 * and records its nearest vertex. Each smooth call then walks from that vertex to the one now
 * nearest the mouse and moves every vertex it passes toward a target position. The target is found
 * by bisection, so that the angle at the vertex approaches the average angle of nearby vertices.
 * When the drag reaches an end of an open stroke, the stroke may be joined to another stroke whose
 * end lies close by. The constructor must find a stroke before smooth is called, since smooth uses
 * the stroke field directly.
 */
package board;

import java.util.Vector;

import net.java.games.jogl.GL;

public class Smoother{
	Stroke stroke;
	DrawPanel drawPanel;
	/**
	 * prev_index is the vertex reached by the last smooth call, and prev_direction is 1 when that
	 * walk went toward higher indices and -1 otherwise.
	 */
	int prev_index;
	int prev_direction = 1;
	/**
	 * min_index and max_index hold the span of indices visited since construction or since the
	 * last join, and range is derived from that span.
	 */
	int min_index;
	int max_index;
	int range;
	/**
	 * Searches along the perpendicular bisector of the chord between the two neighbours. The
	 * offset x is bisected within plus or minus half the chord for 10 steps, and each candidate is
	 * tested with x_is_too_large. The first candidate is the vertex's current offset, so the
	 * search starts where the vertex already is.
	 */
	public static Vertex2D
	find_target_position(int index, Stroke stroke, int range){
 		int prev_index = index - 1;
 		int next_index = index + 1;
 		// Index 0 takes size-2 as its previous neighbour and the last index takes 1 as its next,
 		// which wraps a loop around its duplicated end point.
 		if (index == 0) prev_index = stroke.size() - 2;
 		if (index == stroke.size() - 1) next_index = 1;
                Vertex2D v = (Vertex2D)(stroke.points.elementAt(index));
                Vertex2D p = (Vertex2D)(stroke.points.elementAt(prev_index));
                Vertex2D q = (Vertex2D)(stroke.points.elementAt(next_index));
 
		Vector2D p_to_q = new Vector2D(p, q);
		double w = 0.5 * p_to_q.length();

		Vertex2D mid_point = Vertex2D.mid_point(p, q);
		Vector2D normal = Vector2D.rotate90(p_to_q);

		normal = Vector2D.normalize(normal);

		// Bisect the offset along the normal until the angle at the vertex matches its neighbours.
		double min_x = -w;
		double max_x = w;
		double x = Vector2D.cross_product(new Vector2D(mid_point, v), normal);
		
		for(int i = 0; i < 10; i++){
			Vertex2D new_v =
			Vertex2D.translate(mid_point, Vector2D.multiply(normal, x));

			boolean too_large = x_is_too_large(new_v, index, stroke, range);

			if (too_large)
				max_x = x; 
			else 
				min_x = x; 

			x = 0.5 * (min_x + max_x);
		}
		
		return new Vertex2D(Vertex2D.translate(mid_point, Vector2D.multiply(normal,x)));
	}

	/**
	 * Estimates a circle through p and q whose tangent at p follows the averaged outer directions
	 * toward pp and qq. It then bisects how far the chord midpoint may move toward that circle,
	 * using x_is_outside_of_circle.
	 */
	public Vertex2D 
	find_target_position(Vertex2D pp, Vertex2D p, Vertex2D q, Vertex2D qq){

                Vector2D p_to_pp = Vector2D.normalize(new Vector2D(p, pp));
                Vector2D q_to_qq = Vector2D.normalize(new Vector2D(q, qq));
 
		// Estimate circle that goes through p and q.
		Vector2D cross = new Vector2D(p, q);
		double w = 0.5 * cross.length();

		Vertex2D mid_point = Vertex2D.mid_point(p, q);
		Vector2D normal = Vector2D.rotate90(cross);
		normal = Vector2D.normalize(normal);

		Vector2D q_to_qq_flip = Vector2D.flip(q_to_qq, normal);
                Vector2D p_to_pp_average =
		Vector2D.add(p_to_pp, q_to_qq_flip);
		p_to_pp_average = Vector2D.normalize(p_to_pp_average);

		if (Vector2D.dot_product(p_to_pp_average, normal) > 0)
		normal = Vector2D.multiply(normal, -1);

		Vector2D p_to_center = Vector2D.rotate90(p_to_pp_average);

		Vertex2D center =
		Line2D.cross_point
		(new Line2D(p, p_to_center), new Line2D(mid_point, normal));

		double radius = Vertex2D.distance(center, p);

		double min_x = 0;
		// The upper bound is the arc height above the chord midpoint: for radius 5 and half-chord
		// 3 the center lies 4 away, so x ranges over 0 to 1.
		double max_x = radius - Vertex2D.distance(center, mid_point);
		
		for(int i = 0; i < 10; i++){
			double x = 0.5 * (min_x + max_x);
			boolean too_large =
			x_is_outside_of_circle
			(p_to_pp_average, p, q, cross, normal, w, x);

			if (too_large)
				max_x = x; 
			else 
				min_x = x; 
		}

		// min_x is the largest offset tried that was not judged outside the circle.
		double x = min_x;

		return new Vertex2D(Vertex2D.translate(mid_point, Vector2D.multiply(normal,x)));
	}
 
 
	/**
	 * Checks both ends of every stroke in the record, including this stroke's other end, and
	 * returns on the first successful connect. An end is a candidate when it is a different object
	 * from v and lies closer than the sum of the two radii.
	 */
	public boolean connect_with_another_stroke(int next_index, Vertex2D p){
 		Vertex2D v = (Vertex2D)(stroke.points.elementAt(next_index)); 
 
 		Vector strokes = drawPanel.record.getStrokes(); 
 		for(int i = 0; i < strokes.size(); i++){
 			Stroke stroke2 = (Stroke)(strokes.elementAt(i));
 			if (stroke2.firstPoint() != v && 
 			Vertex2D.distance(stroke2.firstPoint(), v) < 
 			stroke.radius + stroke2.radius){
 				if (connect(stroke, next_index, stroke2, 0, p)) return true;
 			} 
 			if (stroke2.lastPoint() != v && 
 			Vertex2D.distance(stroke2.lastPoint(), v) < 
 			stroke.radius + stroke2.radius){
 				if (connect(stroke,
				 next_index, stroke2, stroke2.points.size() - 1, p))
 					return true;
 			} 
 		} 
 		return false; 
 	} 
 
 
 	Smoother(){} 
 
 
 	/**
 	 * pick_stroke receives the raw mouse point, and only afterwards is the point converted to
 	 * world coordinates for the vertex search.
 	 */
 	public Smoother(Vertex2D p, DrawPanel drawPanel){
 		this.drawPanel = drawPanel; 
 		stroke = drawPanel.view.pick_stroke(p); 
 		if (stroke == null) return;  
 		p = drawPanel.view.mouse_coords_to_world_coords(p);
 		prev_index = find_closest_vertex(p, stroke);
 		min_index = max_index = prev_index; 
 	} 
 
 
 	/**
 	 * Linear scan in which ties keep the earlier index, and an empty stroke yields -1.
 	 */
 	public int find_closest_vertex(Vertex2D p, Stroke stroke){ 
 		int closest = -1; 
 		double min = Double.MAX_VALUE; 
 		for(int i = 0; i < stroke.points.size(); i++){
 			Vertex2D v = (Vertex2D)(stroke.points.elementAt(i)); 
 			double d = Vertex2D.distance(v, p);
 			if (d < min){
 				min = d;
 				closest = i; 
 			} 
 		} 
 		return closest; 
 	} 
 
 
 	/**
 	 * Hill-climbs from index toward whichever neighbour is nearer p, stopping at a local minimum
 	 * so the drag follows the stroke instead of jumping to a distant part. Ties favour the current
 	 * vertex, then the previous one. A missing neighbour on an open stroke keeps distance
 	 * MAX_VALUE.
 	 */
 	public int find_closest_vertex(Vertex2D p, Stroke stroke, int index){ 
 		double d_current = Double.MAX_VALUE; 
 		double d_prev = Double.MAX_VALUE; 
 		double d_next = Double.MAX_VALUE; 

 		int prev_index = index - 1; 
 		int next_index = index + 1; 

 {  
 		d_current = Vertex2D.distance(p, stroke.getPoint(index)); 
 } 
 {  
 		// On a loop the first and last points coincide, so skip over the duplicate.
 		if (Util.mod(index, stroke.points.size()) == 0 &&
		 stroke.is_loop()){ 
 			d_prev = Vertex2D.distance(p, stroke.getPoint(prev_index = index - 2));
 		} 
 		else if (stroke.is_loop() || index > 0){ 
 			d_prev = Vertex2D.distance(p, stroke.getPoint(prev_index)); 
 		} 
 	} 
 {  
 		if (Util.mod(index, stroke.points.size()) ==
		 stroke.points.size() - 1 && stroke.is_loop()){ 
 			d_next = Vertex2D.distance(p, stroke.getPoint(next_index = index + 2));  
 		} 
 		else if (stroke.is_loop() || index < stroke.points.size() - 1){ 
 			d_next = Vertex2D.distance(p, stroke.getPoint(next_index));  
 		} 
 	} 

 		if (d_current <= d_prev && d_current <= d_next) 
 			return index; 

 		if (d_prev <= d_current && d_prev <= d_next) 
 			return find_closest_vertex(p, stroke, prev_index); 

 		return find_closest_vertex(p, stroke, next_index); 
 	} 
 
 
 	/**
 	 * Places the candidate at the chord midpoint plus x along the normal, then compares the
 	 * negated cosine at the candidate with the one between the averaged outer direction and
 	 * p-to-candidate.
 	 */
 	public boolean x_is_outside_of_circle(Vector2D p_to_pp_average,
	Vertex2D p, Vertex2D q, Vector2D cross, 
	Vector2D normal, double w, double x){ 
 
 
		Vertex2D v = Vertex2D.translate
		(Vertex2D.mid_point(p, q), Vector2D.multiply(normal, x));
		Vector2D p_to_v = new Vector2D(p, v);
		double angle_at_pp = - Vector2D.cos(p_to_pp_average, p_to_v);
		Vector2D v_to_p = new Vector2D(v, p);
		Vector2D v_to_q = new Vector2D(v, q);
		double angle_at_v = - Vector2D.cos(v_to_p, v_to_q);
		if (angle_at_v < angle_at_pp) return true;
		return false;
	} 


 
	/**
	 * Averages get_angle_at over indices within range on each side, excluding i, and on open
	 * strokes over indices 1 to size-2 only. For example, i=5 and range 2 averages indices 3, 4, 6
	 * and 7. If no index qualifies, count is 0, the average becomes NaN and the method returns
	 * false.
	 */
	public static boolean x_is_too_large(Vertex2D v, int i,
	Stroke stroke, int range){ 
		double angle_at_v = get_angle_at(stroke, i, v);
		double average_angle = 0;
		int count = 0;

		for(int j = i - range; j <= i + range; j++){
			if (j != i && (stroke.is_loop() || (j >= 1 && j <= (stroke.points.size() - 2)))){
				average_angle += get_angle_at(stroke, j);
				count ++;
				}
			}

		average_angle /= count;

		if (angle_at_v > average_angle){
			return true;
		} else {
			return false;
		}
	} 


 
 
 	public static double get_angle_at(Stroke stroke, int index){ 
 		return get_angle_at(stroke, index, stroke.getPoint(index));
	} 
 
 
	/**
	 * current may be a candidate position rather than the stored point, which lets the bisection
	 * test positions without moving the vertex.
	 */
	public static double get_angle_at(Stroke stroke, int index, Vertex2D current){ 
 {  
 		index = Util.mod(index, stroke.points.size());
 } 
 		int prev_index = index - 1;
 		int next_index = index + 1;
 
 		if (index == 0) prev_index = stroke.size() - 2;
 		if (index == stroke.size() - 1) next_index = 1; 
 
                Vertex2D prev = (Vertex2D)(stroke.points.elementAt(prev_index));
                Vertex2D next = (Vertex2D)(stroke.points.elementAt(next_index));
 
                return Vector2D.sin(new Vector2D(prev, current), new Vector2D(current, next)); 
	} 
 
 
 	public void smooth(Vertex2D p){ 

p = drawPanel.view.mouse_coords_to_world_coords(p);

// Starting the search from prev_index keeps the walk local to where the previous call ended.
int next_index = find_closest_vertex(p, stroke, prev_index);

// When a join succeeds, connect has already reset the tracking fields, so nothing more happens in
// this call.
if (stroke.is_loop() == false && (next_index == 0 || next_index == stroke.size() - 1)){  
	if (connect_with_another_stroke(next_index, p)) return; 
} 

if (prev_index == next_index) return;  

min_index = Math.min(min_index, next_index);
max_index = Math.max(max_index, next_index);

// For example, min 10 and max 20 give range 5, while min 10 and max 12 give max(2, 1), which is 2.
range = Math.max(2, (max_index - min_index) / 2);  


if (next_index > prev_index){
	// prev_index is smoothed again only when the drag keeps its direction. For example, going from
	// 5 to 8 smooths 5, 6 and 7, leaving 8 for the next call.
	if (prev_direction == 1) smooth_vertex(prev_index, stroke, range);
	for(int i = prev_index + 1; i < next_index; i++){
		smooth_vertex(i, stroke, range);
	} 
	prev_direction = 1;  
} 
else {
	if (prev_direction == -1) smooth_vertex(prev_index, stroke, range);
	for(int i = prev_index - 1; i > next_index; i--){
		smooth_vertex(i, stroke, range);
	} 
	prev_direction = -1;  
} 

prev_index = next_index; 

	} 

 	public void display(GL gl) {
 	if (stroke == null) return; 
	} 

	/**
	 * Skips the ends of open strokes. On a loop the index is wrapped and the last index is
	 * skipped, because moving vertex 0 also moves the last point and keeps the two together.
	 */
	public static void smooth_vertex(int i, Stroke stroke, int range){ 

		if (stroke.is_loop() == false && (i < 1 || i > stroke.points.size() - 2))
			return; 

		i = Util.mod(i, stroke.points.size());
		if (stroke.is_loop() && i == stroke.points.size() - 1) return; 

		boolean is_loop = stroke.is_loop(); 
 
Vertex2D target = find_target_position(i, stroke, range);

Vertex2D v = (Vertex2D)stroke.points.elementAt(i); 

// Limit the movement per step to a distance of 2.
if (Vertex2D.distance(target, v) > 2){ 
	Vector2D vec = 
	Vector2D.normalize(new Vector2D(v, target));
	// For example, a target 5 away becomes a point 2 away in the same direction.
	target = Vertex2D.translate(v, Vector2D.multiply(vec, 2));
} 
v.warp(target); 
 

if (is_loop && i == 0) { 
	stroke.lastPoint().warp(target); 
} 

	} 
 

 
 	/**
 	 * Returns false when p is at least as near stroke0's end as the vertex on stroke1 found by
 	 * hill-climbing from index1. When both are the same stroke, it copies the coordinates of
 	 * index0 onto index1 and returns false. Otherwise it orders stroke0 to end at the joint and
 	 * stroke1 to start there, concatenates them into stroke0 and removes stroke1.
 	 */
 	public boolean 
 	connect(Stroke stroke0, int index0, Stroke stroke1, int index1, Vertex2D p){ 
		int closest_index = find_closest_vertex(p, stroke1, index1); 
 
 if (Vertex2D.distance(p, (Vertex2D)(stroke0.points.elementAt(index0))) <= 
     Vertex2D.distance(p, (Vertex2D)(stroke1.points.elementAt(closest_index))))
 	return false;
 System.out.println("connect ! ");
 
// join two strokes
if (stroke0 == stroke1) {
	
	Vertex2D v0 = (Vertex2D)stroke1.points.elementAt(index0); 
	Vertex2D v1 = (Vertex2D)stroke1.points.elementAt(index1);
	v1.x = v0.x; 
	v1.y = v0.y;
	
System.out.println("" + stroke.is_loop()); 
return false; 
}


Vector new_points0;
 
 if (index0 == 0) 
 	new_points0 = Util.reverseVector(stroke0.points);
 else 
 	new_points0 = Util.duplicateVector(stroke0.points); 
 
 Vector new_points1;
 
 if (index1 == 0) 
 	new_points1 = Util.duplicateVector(stroke1.points);
 else 
 	new_points1 = Util.reverseVector(stroke1.points); 
 
 // Drops stroke1's end point that lay near stroke0's end, so the joint keeps a single point.
 new_points1.removeElementAt(0); 
  
 Vector new_points = Util.connectVector(new_points0, new_points1); 
 
 stroke0.points = new_points; 
 
drawPanel.record.removeStroke(stroke1);

// Joining changes the indices, so the tracking is restarted on the merged stroke.
prev_index = find_closest_vertex(p, stroke);

min_index = max_index = prev_index;  

		return true; 
	} 

}
