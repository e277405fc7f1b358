/*
 * Splitter erases the part of a stroke under the mouse. Every point where the stroke crosses or
 * touches a visible stroke, including itself, is recorded with its path length from the stroke's
 * start. These points are sorted by path length together with both ends of the stroke. The
 * interval containing the vertex nearest the mouse is then removed, and the pieces before and
 * after it become new strokes.
 */
package board;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Vector;

public class Splitter{
	DrawPanel drawPanel;

	/**
	 * Copies the original points after v0.index up to v1.index between the two cut points. For
	 * example, indices 2 and 5 yield v0.v, points 3 to 5, then v1.v unless point 5 is v1.v itself.
	 */
	public Stroke get_new_stroke(Stroke stroke,
	VertexOnStroke v0, VertexOnStroke v1){
		Vector points = new Vector();
		points.addElement(v0.v);

		for(int i = v0.index + 1; i <= v1.index ; i++){
			points.addElement(stroke.points.elementAt(i));
		}
		if (stroke.points.elementAt(v1.index) != v1.v)
			points.addElement(v1.v);

		Stroke new_stroke = new Stroke(points, stroke);
		return new_stroke;
	}

	Splitter(){} 

	Splitter(DrawPanel drawPanel){
		this.drawPanel = drawPanel;

	} 

	public void
	erase(Stroke stroke, Vertex2D p){

		if (stroke.size() == 1){
			drawPanel.record.removeStroke(stroke);
			return;
		}


		Vector strokes = drawPanel.view.get_visible_strokes();
		Vector cross_points = new Vector();
		double length = 0;

		for(int j = 0; j < stroke.points.size() - 1; j++){
			Edge2D edge =
			new Edge2D( (Vertex2D)(stroke.points.elementAt(j)),
				(Vertex2D)(stroke.points.elementAt(j + 1)) );

			for(int i = 0; i < strokes.size(); i++){
				Stroke _stroke = (Stroke)(strokes.elementAt(i));
				for(int k = 0; k < _stroke.points.size() - 1; k++){
					// Edges of the same stroke within two indices are skipped so that adjacent
					// edges do not count as crossings.
					if (_stroke == stroke && Math.abs(j - k) <= 2) continue;
					Edge2D _edge =
					new Edge2D( (Vertex2D)(_stroke.points.elementAt(k)),
						(Vertex2D)(_stroke.points.elementAt(k + 1)) );

					Vertex2D cross_point = null;
					if (Edge2D.cross(edge, _edge))
					cross_point =	Edge2D.cross_point(edge, _edge);
					else if (Edge2D.touch(edge, _edge.start))
					cross_point =	Edge2D.touch_point(edge, _edge.start);
					else if (Edge2D.touch(edge, _edge.end))
					cross_point =	Edge2D.touch_point(edge, _edge.end);
					if (cross_point != null){
						cross_points.addElement
						(new VertexOnStroke(cross_point,
							stroke, length + Vertex2D.distance(edge.start,cross_point), j));
					}
				}
			}

			// length is increased after the inner loops, so while edge j is tested it holds the
			// path length to the start of that edge.
			length += edge.length();
		}

		// Adding both ends at path lengths 0 and stroke.length() means any nearest vertex on the
		// stroke falls inside some sorted interval.
		VertexOnStroke first_point =
		new VertexOnStroke(stroke.firstPoint(), stroke, 0, 0);
		VertexOnStroke last_point =
		new VertexOnStroke(stroke.lastPoint(), stroke, stroke.length(),
			stroke.points.size() - 1);
		cross_points.addElement(first_point);
		cross_points.addElement(last_point);


		Object[] array = new Object[cross_points.size()];
		for(int i = 0; i < cross_points.size(); i++){
			array[i] = cross_points.elementAt(i);
		}

		Arrays.sort(array, new MyComparator());

		VertexOnStroke nearest_vertex =
		stroke.find_closest_VertexOnStroke
		(drawPanel.view.mouse_coords_to_world_coords(p));

		for(int i = 0; i < array.length - 1; i ++){

			VertexOnStroke v0 = (VertexOnStroke)(array[i]);
			VertexOnStroke v1 = (VertexOnStroke)(array[i + 1]);

			if (nearest_vertex.path_length >= v0.path_length &&
				nearest_vertex.path_length <= v1.path_length){
				// A piece is kept only if it is more than 1 unit long.
				if (Math.abs(first_point.path_length - v0.path_length) > 1){
					Stroke new_stroke = get_new_stroke(stroke, first_point, v0);
					drawPanel.record.addStroke(new_stroke);
				}
				if (Math.abs(last_point.path_length - v1.path_length) > 1){
					Stroke new_stroke = get_new_stroke(stroke, v1, last_point);
					drawPanel.record.addStroke(new_stroke);
				}
				// break means only the first matching interval is erased when the nearest vertex
				// sits exactly on a cut point.
				drawPanel.record.removeStroke(stroke);
				break;
			}

		}


	}

	/**
	 * Orders by ascending path_length, and equal lengths compare as 0.
	 */
	class MyComparator implements Comparator{
		public int compare(Object obj0, Object obj1){
			if (((VertexOnStroke)obj0).path_length >
			((VertexOnStroke)obj1).path_length)
				return 1;
			else if (((VertexOnStroke)obj0).path_length <
			((VertexOnStroke)obj1).path_length)
				return -1;
			else
				return 0;
		}
	}

}
