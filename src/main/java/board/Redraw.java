/*
 * Lets the user redraw a span of an existing stroke by pressing on it, dragging and releasing.
 * start_redrawing picks the stroke and the vertex nearest the press, redrawing extends the mouse
 * stroke while tracking the nearest vertex in prev_index, and finish_redrawing swaps the span
 * between those two vertices for the drawn stroke, keeping the untouched ends joined to it. The
 * three must run in that order, since stroke, prev_index and start_index carry state between them.
 */
package board;

import java.util.Vector;

public class Redraw extends Smoother {
	/**
	 * Index on the picked stroke of the vertex nearest the press; remapped if the stroke is
	 * reversed.
	 */
	int start_index;

	/**
	 * A span of one vertex or less is dropped. Otherwise only nullness matters: a non-null
	 * firstPoint appends the span after new_stroke's points, a non-null lastPoint puts it before
	 * them, and both null adds the span to the record as its own stroke.
	 */
	void add_sub_stroke(Stroke stroke, int min_index, int max_index, Vertex2D firstPoint, Vertex2D lastPoint,
			Stroke new_stroke) {
		if (min_index >= max_index) {
			// there is no sub_stroke
			return;
		}
		Vector points = new Vector();
		for (int i = min_index; i <= max_index; i++) {
			points.addElement(stroke.getPoint(i));
		}
		if (firstPoint != null) {
			new_stroke.points = Util.connectVector(new_stroke.points, points);
		} else if (lastPoint != null) {
			new_stroke.points = Util.connectVector(points, new_stroke.points);
		} else {
			drawPanel.record.addStroke(new Stroke(points, stroke));
		}
		new_stroke.update_bbox();
	}

	void finish_redrawing(Vertex2D p) {
		if (stroke == null)
			return;
		// The tracked vertex never left the start, so there is no span to replace.
		if (prev_index == start_index)
			return;
		drawPanel.push_undo();
		Vertex2D v = drawPanel.view.mouse_coords_to_world_coords(p);
		Stroke adjusted_stroke = drawPanel.stroke_filter(drawPanel.stroke, DrawPanel.UNIT_LENGTH);
		Stroke new_stroke = drawPanel.view.mouse_coords_to_world_coords(adjusted_stroke);
		// delete stroke drawn
		drawPanel.record.removeStroke(stroke);
		int end_index = prev_index;
		Vertex2D firstPoint = new_stroke.firstPoint();
		Vertex2D lastPoint = new_stroke.lastPoint();
		// Reversing makes start_index the lower index, so the prefix goes before the new stroke
		// and the suffix after it; with 10 points, start 7 and end 2 become 2 and 7.
		if (start_index > end_index) {
			// swap roles of start and end
			stroke.points = Util.reverseVector(stroke.points);
			start_index = stroke.size() - 1 - start_index;
			end_index = stroke.size() - 1 - end_index;
		}
		// firstPoint fills the lastPoint slot and is non-null, so vertices 0 to start_index-1 are
		// put before the new stroke.
		add_sub_stroke(stroke, 0, start_index - 1, null, firstPoint, new_stroke);
		// The tail after end_index is kept only if the release point lies within twice the stroke
		// radius of the original.
		if (stroke.distance(v) < stroke.radius * 2)
			add_sub_stroke(stroke, end_index + 1, stroke.size() - 1, lastPoint, null, new_stroke);
		// When the tracked vertex is an end of the stroke, the stroke under the release point, if
		// any, is joined onto the new stroke's end as well.
		if (prev_index == 0 || prev_index == stroke.size() - 1) {
			// fix the loop
			stroke = drawPanel.view.pick_stroke(p);
			if (stroke != null) {
				start_index = prev_index = find_closest_vertex(v, stroke);
				// Walks the drawn mouse stroke backward from its second-last point to see which
				// way along the picked stroke the drawing came.
				for (int i = drawPanel.stroke.size() - 2; i >= 0; i--) {
					p = drawPanel.stroke.getPoint(i);
					v = drawPanel.view.mouse_coords_to_world_coords(p);
					prev_index = find_closest_vertex(v, stroke, prev_index);
				}
				// delete stroke drawn
				drawPanel.record.removeStroke(stroke);
				// After reversal the original start_index sits at size-1-start_index, so the span
				// starts one past it; with size 10 and start 3 it takes reversed indices 7 to 9,
				// the original vertices 2 down to 0.
				if (prev_index > start_index) {
					stroke.points = Util.reverseVector(stroke.points);
					add_sub_stroke(stroke, stroke.size() - start_index, stroke.size() - 1, lastPoint, null, new_stroke);
				} else {
					add_sub_stroke(stroke, start_index + 1, stroke.size() - 1, lastPoint, null, new_stroke);
				}
			}
		}
		drawPanel.record.addStroke(new_stroke);
		// The filtered mouse-space stroke is kept here, and drawPanel.stroke is cleared so the
		// next press starts a new one.
		drawPanel.newly_completed_stroke = adjusted_stroke;
		drawPanel.clear_stroke = true;
		drawPanel.stroke = null;
		drawPanel.canvas.repaint();
	}

	public Redraw(DrawPanel drawPanel) {
		this.drawPanel = drawPanel;
	}

	void redrawing(Vertex2D p) {
		if (stroke == null)
			return;
		drawPanel.extend_stroke(p);
		Vertex2D v = drawPanel.view.mouse_coords_to_world_coords(p);
		prev_index = find_closest_vertex(v, stroke, prev_index);
	}

	void start_redrawing(Vertex2D p) {
		stroke = drawPanel.view.pick_stroke(p);
		if (stroke == null)
			return;
		Vertex2D v = drawPanel.view.mouse_coords_to_world_coords(p);
		prev_index = find_closest_vertex(v, stroke);
		start_index = prev_index;
		drawPanel.prev_v = p;
		drawPanel.stroke = new Stroke();
		drawPanel.stroke.radius = stroke.radius;
		drawPanel.extend_stroke(p);
	}
}
