/*
 * Tracks what the user has grabbed: pieces of strokes as PartialStroke objects and whole Area
 * objects. Each piece sits both in grabbed_strokes and in its original stroke's own
 * grabbed_strokes, and select_stroke, de_select and merge change both lists together so they stay
 * in step. Picking, dragging, drawing, duplicating and deleting all work from these lists, while
 * expand_selection widens the choice stage by stage from one stroke to its near neighbours, to
 * what they enclose, and then outward through loops found with FloodFill.
 */
package board;

import java.awt.Color;
import java.util.Vector;

import net.java.games.jogl.GL;

public class Selection {
	DrawPanel drawPanel;
	/**
	 * PartialStroke pieces, each also held in its original stroke's grabbed_strokes.
	 */
	Vector grabbed_strokes = new Vector();
	Vector grabbed_areas = new Vector();

	/**
	 * Both pieces must share stroke0's original stroke, since only that stroke's list is updated;
	 * the merged piece takes the place of the two in both lists.
	 */
	public PartialStroke merge(PartialStroke stroke0, PartialStroke stroke1) {
		PartialStroke merged_stroke = PartialStroke.merge(stroke0, stroke1);
		stroke0.original_stroke.grabbed_strokes.removeElement(stroke0);
		stroke0.original_stroke.grabbed_strokes.removeElement(stroke1);
		stroke0.original_stroke.grabbed_strokes.addElement(merged_stroke);
		grabbed_strokes.removeElement(stroke0);
		grabbed_strokes.removeElement(stroke1);
		grabbed_strokes.addElement(merged_stroke);
		return merged_stroke;
	}

	/**
	 * Works on a copy because de_select removes from grabbed_strokes, and walking the live Vector
	 * by index would skip elements.
	 */
	public void release() {
		Vector strokes= Util.duplicateVector(grabbed_strokes);
		for (int i = 0; i < strokes.size(); i++) {
			Stroke grabbed_stroke = (Stroke) strokes.elementAt(i);
			de_select(grabbed_stroke);
		}
		grabbed_areas = new Vector();
	}

	public boolean pick(Vertex2D p) {
		if (pick_grabbed_stroke(p) != null)
			return true;
		if (pick_grabbed_area(p) != null)
			return true;
		return false;
	}

	public PartialStroke pick_grabbed_stroke(Vertex2D p) {
		// Limit in mouse coordinates: a piece counts only if the pointer is less than 5 beyond its
		// radius, and d is negative inside it. The nearest such piece wins, and earlier pieces win
		// ties.
		double min = 5;
		PartialStroke nearest = null;
		for (int i = 0; i < grabbed_strokes.size(); i++) {
			PartialStroke grabbed_stroke = (PartialStroke) grabbed_strokes.elementAt(i);
			Stroke screen_stroke = drawPanel.view.world_coords_to_mouse_coords(grabbed_stroke);
			double d = screen_stroke.distance(p) - screen_stroke.radius;
			if (d < min) {
				min = d;
				nearest = grabbed_stroke;
			}
		}
		return nearest;
	}

	/**
	 * Merges with a piece of the same stroke whose end lies within 1.0 path length of this piece's
	 * start; returns the piece unchanged if none matches.
	 */
	public PartialStroke merge_with_before(PartialStroke stroke) {
		for (int i = 0; i < stroke.original_stroke.grabbed_strokes.size(); i++) {
			PartialStroke grabbed_stroke = (PartialStroke) stroke.original_stroke.grabbed_strokes.elementAt(i);
			if (Math.abs(grabbed_stroke.end_vertex.path_length - stroke.start_vertex.path_length) < 1.0)
				return merge(grabbed_stroke, stroke);
		}
		return stroke;
	}

	/**
	 * Tests every area in Main.record, returning those enclose accepts for their full point list.
	 */
	public Vector gather_enclosed_areas(Stroke enclosing_stroke) {
		Vector enclosed_areas = new Vector();
		Vector areas = Main.record.getAreas();
		for (int i = 0; i < areas.size(); i++) {
			Area area = ((Area) areas.elementAt(i));
			if (enclosing_stroke.enclose(area.points))
				enclosed_areas.addElement(area);
		}
		return enclosed_areas;
	}

	public void draw_selection(GL gl) {
		draw_grabbed_strokes(gl);
	}

	/**
	 * Clears the stroke's existing pieces first, so a whole-stroke selection is its only piece;
	 * all_selected relies on this by looking only at element 0.
	 */
	public void select_stroke(Stroke original_stroke) {
		if (original_stroke.grabbed_strokes.size() > 0) {
			de_select_by_original(original_stroke);
		}
		PartialStroke grabbed_stroke = new PartialStroke(original_stroke);
		grabbed_stroke.color = Color.red;
		grabbed_strokes.addElement(grabbed_stroke);
		grabbed_stroke.original_stroke = original_stroke;
		original_stroke.grabbed_strokes.addElement(grabbed_stroke);
	}

	/**
	 * Adds a piece built around v; if the stroke already had pieces, it is joined first with one
	 * ending just before it and then with one starting just after it.
	 */
	public void select_stroke(Stroke original_stroke, Vertex2D v) {
		PartialStroke grabbed_stroke = new PartialStroke(original_stroke, v, drawPanel);
		grabbed_stroke.color = Color.red;
		grabbed_strokes.addElement(grabbed_stroke);
		grabbed_stroke.original_stroke = original_stroke;
		original_stroke.grabbed_strokes.addElement(grabbed_stroke);
		if (original_stroke.grabbed_strokes.size() > 1) {
			grabbed_stroke = merge_with_before(grabbed_stroke);
			grabbed_stroke = merge_with_after(grabbed_stroke);
		}
	}

	/**
	 * Copies the original stroke behind every piece, so a partly selected stroke is duplicated
	 * whole; dx and dy are world units. The selection then moves from the originals to the copies.
	 */
	public void duplicate(double dx, double dy) {
		Vector areas = get_selected_areas();
		Vector strokes = get_selected_strokes();
		Vector new_strokes = new Vector();
		for (int i = 0; i < strokes.size(); i++) {
			Stroke stroke = (Stroke) strokes.elementAt(i);
			stroke = stroke.get_duplicated();
			stroke.move_relative(dx, dy);
			new_strokes.addElement(stroke);
		}
		Vector new_areas = new Vector();
		for (int i = 0; i < areas.size(); i++) {
			Area area = (Area) areas.elementAt(i);
			area = area.get_duplicated();
			area.move_relative(dx, dy);
			new_areas.addElement(area);
		}
		Main.record.addAreas(new_areas);
		Main.record.addStrokes(new_strokes);
		release();
		select_areas(new_areas);
		select_strokes(new_strokes);
	}

	public Stroke find_enclosing_stroke(Vertex2D v, Vector strokes) {
		Vector loop = FloodFill.find_enclosing_loop(v, strokes);
		if (loop == null) return null;
		// Returns null if FloodFill finds no loop; otherwise the first vertex is repeated at the
		// end so the stroke closes.
		loop.addElement(new Vertex2D((Vertex2D)loop.elementAt(0)));
		return new Stroke(loop);
	}

	public void drag(int _dx, int _dy) {
		// Converts mouse deltas to world units; at view.scale 2 a 10-pixel drag moves 5 units.
		double dx = _dx / drawPanel.view.scale;
		double dy = _dy / drawPanel.view.scale;
		for (int i = 0; i < grabbed_strokes.size(); i++) {
			PartialStroke grabbed_stroke = (PartialStroke) grabbed_strokes.elementAt(i);
			grabbed_stroke.move_relative(dx, dy, drawPanel);
		}
		for (int i = 0; i < grabbed_areas.size(); i++) {
			Area area = (Area) grabbed_areas.elementAt(i);
			area.move_relative(dx, dy);
		}
	}

	/**
	 * With no enclosure found, falls back to a Stroke made from the first stroke's points; an
	 * empty Vector throws there.
	 */
	public Stroke find_outmost_enclosure(Vector strokes) {
		Vector loop;
		loop = FloodFill.find_enclosure(strokes);
		if (loop == null) {
			Stroke stroke = (Stroke) strokes.elementAt(0);
			return new Stroke(stroke.points, stroke);
		}
		loop.addElement(new Vertex2D((Vertex2D)loop.elementAt(0)));
		return new Stroke(loop);
	}

	/**
	 * Each piece removes itself through delete; both grabbed lists are then emptied.
	 */
	public void delete_all() {
		for (int i = 0; i < grabbed_strokes.size(); i++) {
			PartialStroke grabbed_stroke = (PartialStroke) grabbed_strokes.elementAt(i);
			grabbed_stroke.delete(drawPanel);
		}
		grabbed_strokes = new Vector();
		for (int i = 0; i < grabbed_areas.size(); i++) {
			drawPanel.record.removeArea((Area)grabbed_areas.elementAt(i));
		}
		grabbed_areas = new Vector();
	}

	public void select_strokes(Vector strokes) {
		for (int i = 0; i < strokes.size(); i++) {
			select_stroke((Stroke) strokes.elementAt(i));
		}
	}

	/**
	 * One entry per piece, so a stroke selected as two pieces appears twice.
	 */
	public Vector get_selected_strokes() {
		Vector original_strokes = new Vector();
		for (int i = 0; i < grabbed_strokes.size(); i++) {
			original_strokes.addElement(((PartialStroke) grabbed_strokes.elementAt(i)).original_stroke);
		}
		return original_strokes;
	}

	public void draw_grabbed_strokes(GL gl) {
		// glColor3f clamps to the range 0 to 1, so this gives full red; black is set again
		// afterwards so later drawing is not red.
		gl.glColor3f(255, 0, 0);
		for (int i = 0; i < grabbed_strokes.size(); i++) {
			Stroke s = (Stroke) grabbed_strokes.elementAt(i);
			s = drawPanel.view.world_coords_to_mouse_coords(s);
			for (int j = 0; j < s.size(); j++) {
				s.getPoint(j).depth = 1;
			}
			drawPanel.view.draw_mouse_stroke(s, gl);
		}
		gl.glColor3f(0, 0, 0);
	}

	public PartialStroke merge_with_after(PartialStroke stroke) {
		for (int i = 0; i < stroke.original_stroke.grabbed_strokes.size(); i++) {
			PartialStroke grabbed_stroke = (PartialStroke) stroke.original_stroke.grabbed_strokes.elementAt(i);
			if (Math.abs(stroke.end_vertex.path_length - grabbed_stroke.start_vertex.path_length) < 1.0)
				return merge(stroke, grabbed_stroke);
		}
		return stroke;
	}

	/**
	 * The mouse stroke is converted to world coordinates to match the pieces; returns true at the
	 * first piece it crosses.
	 */
	public boolean intersects(Stroke mouse_stroke) {
		Stroke stroke = drawPanel.view.mouse_coords_to_world_coords(mouse_stroke);
		for (int i = 0; i < grabbed_strokes.size(); i++) {
			Stroke ss = (Stroke) grabbed_strokes.elementAt(i);
			if (ss.intersects(stroke))
				return true;
		}
		return false;
	}

	public Vector gather_enclosed_strokes(Stroke enclosing_stroke, Vector strokes) {
		Vector enclosed_strokes = new Vector();
		for (int i = 0; i < strokes.size(); i++) {
			Stroke stroke = (Stroke) strokes.elementAt(i);
			if (enclosing_stroke.enclose(stroke.points))
				enclosed_strokes.addElement(stroke);
		}
		return enclosed_strokes;
	}

	/**
	 * The argument must be a PartialStroke, or the cast throws ClassCastException.
	 */
	public void de_select(Stroke grabbed_stroke) {
		grabbed_strokes.removeElement(grabbed_stroke);
		((PartialStroke) grabbed_stroke).original_stroke.grabbed_strokes.removeElement(grabbed_stroke);
	}

	Selection() {}

	Selection(DrawPanel drawPanel) {
		this.drawPanel = drawPanel;
	}

	/**
	 * Whole means the first piece runs from index 0 to the last index; a 10-point stroke needs
	 * indices 0 and 9.
	 */
	public boolean all_selected(Stroke original_stroke) {
		if (original_stroke.grabbed_strokes.size() == 0) return false;
		PartialStroke grabbed_stroke = (PartialStroke) original_stroke.grabbed_strokes.elementAt(0);
		return grabbed_stroke.start_vertex.index == 0 && grabbed_stroke.end_vertex.index == original_stroke.size() - 1;
	}

	/**
	 * An empty Vector gives true.
	 */
	public boolean all_selected(Vector original_strokes) {
		for (int i = 0; i < original_strokes.size(); i++) {
			Stroke original_stroke = (Stroke) original_strokes.elementAt(i);
			if (!all_selected(original_stroke)) return false;
		}
		return true;
	}

	public Vector gather_all_nearby_strokes(Stroke base_stroke) {
		Vector gathered_strokes = new Vector();
		gather_all_nearby_strokes(base_stroke, gathered_strokes);
		return gathered_strokes;
	}

	/**
	 * Depth-first: adds base_stroke, then recurses into each stroke of Main.record not yet
	 * gathered whose distance is under the sum of the two radii, yielding every stroke linked
	 * through a chain of near neighbours. With radii 2 and 3, strokes join at distance 4.9 but not
	 * at 5.
	 */
	public void gather_all_nearby_strokes(Stroke base_stroke, Vector gathered_strokes) {
		gathered_strokes.addElement(base_stroke);
		Vector strokes = Main.record.getStrokes();
		for (int i = 0; i < strokes.size(); i++) {
			Stroke stroke = (Stroke) strokes.elementAt(i);
			if (!gathered_strokes.contains(stroke)) {
				if (Stroke.distance(base_stroke, stroke) < base_stroke.radius + stroke.radius) {
					gather_all_nearby_strokes(stroke, gathered_strokes);
				}
			}
		}
	}

	/**
	 * Converts the point through Main.view and returns the first grabbed area enclosing it, or
	 * null.
	 */
	public Area pick_grabbed_area(Vertex2D p) {
		p = Main.view.mouse_coords_to_world_coords(p);	
		for (int i = 0; i < grabbed_areas.size(); i++) {
			Area area = (Area) grabbed_areas.elementAt(i);
			if (area.enclose(p)) return area;
		}
		return null;
	}

	/**
	 * Skips areas already grabbed, so no area is listed twice.
	 */
	public void select_area(Area area) {
		if (!grabbed_areas.contains(area))
			grabbed_areas.addElement(area);
	}

	public void select_areas(Vector areas) {
		for (int i = 0; i < areas.size(); i++) {
			select_area((Area) areas.elementAt(i));
		}
	}

	public Vector get_selected_areas() {
		return Util.duplicateVector(grabbed_areas);
	}

	public Vector gather_all_connected_strokes(Stroke base_stroke) {
		Vector gathered_strokes = new Vector();
		gather_all_connected_strokes(base_stroke, gathered_strokes);
		return gathered_strokes;
	}

	/**
	 * Same depth-first closure as gather_all_nearby_strokes, but strokes are linked by
	 * Stroke.touch.
	 */
	public void gather_all_connected_strokes(Stroke base_stroke, Vector gathered_strokes) {
		gathered_strokes.addElement(base_stroke);
		Vector strokes = Main.record.getStrokes();
		for (int i = 0; i < strokes.size(); i++) {
			Stroke stroke = (Stroke) strokes.elementAt(i);
			if (!gathered_strokes.contains(stroke)) {
				if (Stroke.touch(base_stroke, stroke)) {
					gather_all_connected_strokes(stroke, gathered_strokes);
				}
			}
		}
	}

	/**
	 * Copies the list first because de_select removes from original_stroke.grabbed_strokes while
	 * this loop runs.
	 */
	public void de_select_by_original(Stroke original_stroke) {
		Vector strokes = Util.duplicateVector(original_stroke.grabbed_strokes);
		for (int i = 0; i < strokes.size(); i++) {
			de_select((PartialStroke) strokes.elementAt(i));
		}
	}

	/**
	 * Each call widens the selection by one stage and stops at the first stage that selects
	 * something new: the whole stroke, then every stroke linked to it by nearness, then those plus
	 * the strokes and areas inside their outer enclosure, then loops further out. If every stage
	 * is already fully selected and no enclosing loop remains, nothing changes.
	 */
	public void expand_selection(PartialStroke grabbed_stroke) {
		Stroke enclosing_stroke;
		Vector enclosed_strokes;
		Stroke original_stroke = grabbed_stroke.original_stroke;
		if (!all_selected(original_stroke)) {
			de_select_by_original(original_stroke);
			select_stroke(original_stroke);
			return;
		}
		Vector strokes = gather_all_nearby_strokes(original_stroke);
		if (!all_selected(strokes)) {
			for (int i = 0; i < strokes.size(); i++) {
				Stroke stroke = (Stroke) strokes.elementAt(i);
				select_stroke(stroke);
			}
			return;
		}
		// step 1
		enclosing_stroke = find_outmost_enclosure(strokes);
		// Only strokes outside the nearby group are tested for enclosure.
		enclosed_strokes = gather_enclosed_strokes(enclosing_stroke,
			Util.subtractVector(Main.record.getStrokes(), strokes));
		strokes = Util.connectVector(strokes, enclosed_strokes);
		// Areas play no part in all_selected; they are added only when strokes are newly selected.
		if (!all_selected(strokes)) {
			for (int i = 0; i < strokes.size(); i++) {
				Stroke stroke = (Stroke) strokes.elementAt(i);
				select_stroke(stroke);
			}
			Vector areas = gather_enclosed_areas(enclosing_stroke);
			for (int i = 0; i < areas.size(); i++) {
				Area area = (Area) areas.elementAt(i);
				select_area(area);
			}
			return;
		}
		// step 2
		while (true) {
			// Looks for a loop around the group's first point using only strokes not yet in the
			// group.
			Vector remaining_strokes = Util.subtractVector(Main.record.getStrokes(), strokes);
			Vertex2D v = ((Stroke) strokes.elementAt(0)).firstPoint();
			enclosing_stroke = find_enclosing_stroke(v, remaining_strokes);
			if (enclosing_stroke == null)
				break;
			// now, expand to whole enclosing_stroke.
			Stroke one_of_enclosing_strokes = (Stroke) FloodFill.visited_strokes.elementAt(0);
			// Widens that loop stroke to its whole nearby group and takes the group's outer
			// enclosure.
			enclosing_stroke = find_outmost_enclosure(gather_all_nearby_strokes(one_of_enclosing_strokes));
			enclosed_strokes = gather_enclosed_strokes(enclosing_stroke, remaining_strokes);
			strokes = Util.connectVector(strokes, enclosed_strokes);
			if (!all_selected(strokes)) {
				for (int i = 0; i < strokes.size(); i++) {
					Stroke stroke = (Stroke) strokes.elementAt(i);
					select_stroke(stroke);
				}
				Vector areas = gather_enclosed_areas(enclosing_stroke);
				for (int i = 0; i < areas.size(); i++) {
					Area area = (Area) areas.elementAt(i);
					select_area(area);
				}
				return;
			}
		}
	}
}
