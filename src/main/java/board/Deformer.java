/*
 * Reshapes a stroke picked near a press point while the pointer drags. The constructor finds the
 * closest vertex and keeps a copied backup. deform and deform_linear rebuild the live stroke from
 * that backup on each call.
 */
package board;

import java.util.Vector;

/**
 * Extends Smoother.
 */

public class Deformer extends Smoother
{
	Stroke stroke;
	DrawPanel drawPanel;
	Stroke original_stroke; // Backup
	int index, range;
	Vertex2D prev_p;
	double total_drag_length;

	public Vector sub_points(int index0, int index1)
	{
		Vector points = new Vector();
		for (int i = index0; i <= index1; i++) points.addElement(original_stroke.points.elementAt(i));
		return points;
	}
	public Deformer(Vertex2D p, DrawPanel drawPanel) {
		this.drawPanel = drawPanel;
		stroke = drawPanel.view.pick_stroke(p);
		// With no stroke under p, stroke stays null and there is no backup, so neither deform
		// method may follow.
		if (stroke == null) return;
		index = find_closest_vertex(p, stroke);

		// Create a backup
		Vector original_points = new Vector();
		for (int i = 0; i < stroke.points.size(); i++) {
			Vertex2D v = (Vertex2D) stroke.points.elementAt(i);
			original_points.addElement(new Vertex2D(v));
		}
		original_stroke = new Stroke(original_points);
		prev_p = p;
		total_drag_length = 0;
	}
	public void deform(Vertex2D p)
	{
		int current = find_closest_vertex(p, original_stroke, index);
		// A grab in the first half trims the stroke to current..end, and a grab in the second half
		// trims it to 0..current. The cases current==0 and current==last fall through to
		// extension.
		if (current > 0 && index <= original_stroke.points.size() / 2) {
			// Shrink to the back-end
			stroke.points = sub_points(current, original_stroke.points.size() - 1);
			return;
		}
		if (current < original_stroke.points.size() - 1 && index > original_stroke.points.size() / 2) {
			// Shrink to the front-end
			stroke.points = sub_points(0, current);
			return;
		}
		if (current == 0) {
			// If current==0, it creates a leading stroke
			stroke.points = Util.reverseVector(original_stroke.points);
		}else{
			// Leads to back-end
			stroke.points = new Vector(original_stroke.points);
		}

		// This needs at least three points. The last turn angle is reapplied to each new segment,
		// so the stroke extends as a constant-curvature arc; it stops after the first point no
		// closer to p, and that point is kept.
		int n = original_stroke.points.size();
		Vertex2D q0 = (Vertex2D) stroke.points.elementAt(n - 3);
		Vertex2D q1 = (Vertex2D) stroke.points.elementAt(n - 2);
		Vector2D vec0 = new Vector2D(q0, q1);
		q0 = q1;
		q1 = (Vertex2D) stroke.points.elementAt(n - 1);
		Vector2D vec1 = new Vector2D(q0, q1);
		double angle = Vector2D.get_angle_360(vec0, vec1);
		double last_distance = Vertex2D.distance(p, q1);
		// Extend the stroke along its curvature until it stops approaching p
		for (;;) {
			vec1 = Vector2D.rotate(vec1, angle);
			q1 = Vertex2D.translate(q1, vec1);
			stroke.points.addElement(q1);
			double d = Vertex2D.distance(p, q1);
			if (d >= last_distance) break;
			last_distance = d;
		}
	}
	public void deform_linear(Vertex2D p)
	{
		total_drag_length += Vertex2D.distance(p, prev_p);
		prev_p = p;

		// Neighbours within range vertices move by the drag vector, scaled down linearly: with
		// range0 4, i=1 moves 3/4 of it and i=4 moves none. The loops only run when range ≥ 1, so
		// there is no division by zero.
		range = (int) (total_drag_length / DrawPanel.UNIT_LENGTH);
		int range0 = Math.min(range, index);
		int range1 = Math.min(range, stroke.points.size() - index - 1);
		Vector2D pic_drag = new Vector2D((Vertex2D) original_stroke.points.elementAt(index), p);
		for (int i = 1; i <= range0; i++) {
			Vertex2D q = (Vertex2D) original_stroke.points.elementAt(index - i);
			Vertex2D p1 = (Vertex2D) stroke.points.elementAt(index - i);
			Vector2D v = Vector2D.multiply(pic_drag, 1.0 * (range0 - i) / range0);
			p1.warp(Vertex2D.translate(q, v));
		}
		for (int i = 1; i <= range1; i++) {
			Vertex2D q = (Vertex2D) original_stroke.points.elementAt(index + i);
			Vertex2D p1 = (Vertex2D) stroke.points.elementAt(index + i);
			Vector2D v = Vector2D.multiply(pic_drag, 1.0 * (range1 - i) / range1);
			p1.warp(Vertex2D.translate(q, v));
		}
		Vertex2D p1 = (Vertex2D) stroke.points.elementAt(index);
		p1.warp(p);
	}
}
