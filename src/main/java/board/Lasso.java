/*
 * Selects every visible stroke and area lying wholly inside a closed freehand loop, and lets the
 * selection be dragged or resized and rotated about the loop's center. start_resizing must run
 * before resizing: it stores the pivot, the start point and copies of the selection and loop. Each
 * resizing call rebuilds everything from those copies, so repeated calls do not compound.
 */
package board;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Point;
import java.util.Vector;

import net.java.games.jogl.GL;

public class Lasso extends Selection{

	public static Color LASSO_BASE_COLOR = new Color(1f, 1f, 200f/255f, 0.7f); // yellow
	Stroke lasso_stroke;
	
	
	Vertex2D center;
	Vertex2D start_p;
	Vector original_strokes;
	Stroke original_stroke;
	Vector original_areas;

	Lasso(){
	}

	Lasso(DrawPanel drawPanel, Stroke lasso_stroke){
		this.drawPanel = drawPanel;
		this.lasso_stroke = lasso_stroke;

		// Closes the loop by repeating its first point. The field keeps this closed stroke, while
		// the resampled copy stays in the parameter and only drives the world-coordinate hit tests
		// below.
		lasso_stroke.points.addElement(new Vertex2D((Vertex2D)lasso_stroke.points.elementAt(0)));
		lasso_stroke = StrokeAnalyzer.resample_by_length(lasso_stroke, 5);

		// find strokes inside the lasso
		grabbed_strokes = new Vector<Stroke>();
		Vector visible_strokes = new Vector();

		Record record = drawPanel.record;
		Stroke lasso_stroke_world_coords = drawPanel.view.mouse_coords_to_world_coords(lasso_stroke);
		Vector strokes = drawPanel.view.get_visible_strokes();
		// select only strokes completely enclosed by the lasso
		for(int i=0;i<strokes.size();i++){
			Stroke stroke = (Stroke)strokes.elementAt(i);
			if(stroke.closedBy(lasso_stroke_world_coords)){
				select_stroke(stroke);
			}
		}
		
		Vector areas = drawPanel.view.get_visible_areas();
		for(int i=0;i<areas.size();i++){
			Area area = (Area)areas.elementAt(i);
			if(area.closedBy(lasso_stroke_world_coords)){
				select_area(area);
			}
		}
	}
	 
	public Cursor get_cursor(Point p){

		Vertex2D center = new Vertex2D(lasso_stroke.bbox.x+lasso_stroke.bbox.width/2.0, lasso_stroke.bbox.y+lasso_stroke.bbox.height/2.0);
		Vector2D dv = new Vector2D(center, new Vertex2D(p));
		// Angle of the pointer around the loop's bounding-box center, measured from straight up.
		double angle = Vector2D.get_angle_360(new Vector2D(0, -1), dv);

		// Shifting by half a sector and wrapping to [0, 360) centers each 45 degree sector on a
		// compass direction: 350 becomes 12.5 and picks index 0, and 100 becomes 122.5 and picks
		// index 2.
		angle += 22.5;
		angle -= 360*(int)(angle / 360);

		double R = 45;
		int n = (int)(angle/R); // 360/45 == 8

		return new Cursor(cursors[n]);
	}

	// top, top_right, right, bottom_right, bottom, bottom_left, left, top_left
	public final static int[] cursors = new int[]{ Cursor.N_RESIZE_CURSOR, Cursor.NE_RESIZE_CURSOR, Cursor.E_RESIZE_CURSOR, 
												   Cursor.SE_RESIZE_CURSOR, Cursor.S_RESIZE_CURSOR, Cursor.SW_RESIZE_CURSOR,
												   Cursor.W_RESIZE_CURSOR, Cursor.NW_RESIZE_CURSOR };

	public void draw_lasso(GL gl){
		// GL clamps color components to [0,1], so 255 gives full red.
		gl.glColor3f(255,0,0);
		drawPanel.view.draw_mouse_stroke(lasso_stroke, gl);
		gl.glColor3f(0,0,0);
		draw_grabbed_strokes(gl);		
	}

	public void drag(int dx, int dy){
		lasso_stroke.move_relative(dx, dy);
		super.drag(dx,dy);
	}

	public void resizing(Vertex2D p){
		// resizing
		double scale = Vertex2D.distance(center,p) / Vertex2D.distance(center,start_p);
		double angle = Vector2D.get_angle_360(new Vector2D(center,start_p), new Vector2D(center,p));
		// Rounds the rotation to the nearest multiple of 45 degrees; 100 gives (int)2.72 = 2, so
		// 90.
		angle = (int)(angle / 45 + 0.5) * 45;
		
		Vertex2D world_center = drawPanel.view.mouse_coords_to_world_coords(center);
		// Originals and grabbed items share indices, so both lists must keep the order set in
		// start_resizing. The selection turns about the world-coordinate pivot, while the loop
		// uses the mouse-coordinate center.
		for(int i=0;i<original_strokes.size();i++){
			Stroke original = (Stroke)original_strokes.elementAt(i);
			PartialStroke grabbed_stroke = (PartialStroke)grabbed_strokes.elementAt(i);
			grabbed_stroke.set_position_and_scale(original.get_scaled_and_rotated(world_center, scale, angle));
		}
		for(int i=0;i<original_areas.size();i++){
			Area original = (Area)original_areas.elementAt(i);
			Area grabbed_area = (Area)grabbed_areas.elementAt(i);
			grabbed_area.set_position_and_scale(original.get_scaled_and_rotated(world_center, scale, angle));
		}
		lasso_stroke = original_stroke.get_scaled_and_rotated(center, scale, angle);
		lasso_stroke.color = Color.red;
	}

	public void start_resizing(Vertex2D p){
		center = lasso_stroke.get_center();
		start_p = p;
		original_strokes = new Vector<Stroke>();
		for(int i=0;i<grabbed_strokes.size();i++){
			Stroke s 	= (Stroke)grabbed_strokes.elementAt(i);
			original_strokes.addElement(s.get_duplicated());
		}

		
		original_areas = new Vector<Area>();
		for(int i=0;i<grabbed_areas.size();i++){
			Area area 	= (Area)grabbed_areas.elementAt(i);
			original_areas.addElement(area.get_duplicated());
		}
		
		original_stroke = lasso_stroke.get_duplicated();
	}

}
