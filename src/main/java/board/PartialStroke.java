/*
 * Represents a selected section of a stroke, bounded by two VertexOnStroke values that are ordered
 * by path length along original_stroke, and edits the original through that section. The
 * drawing-panel constructor finds where the stroke crosses or touches the visible and gap-filling
 * strokes, sorts those points together with the stroke's two ends, and keeps the interval that
 * contains the point nearest the mouse. delete splits the original into the pieces outside the
 * selection and moves other grabbed sections onto those pieces. move_relative first cuts a partial
 * selection out into its own stroke, so that only the selected part moves.
 */
package board;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Vector;

public class PartialStroke extends Stroke{
    Stroke original_stroke;
    VertexOnStroke start_vertex;
    VertexOnStroke end_vertex;

    /**
     * An end vertex is left out when it lies within 0.00001 of the neighbouring stored point, so
     * it is not listed twice. Example: vos0 halfway along edge 2–3 (index 2) and vos1 equal to the
     * last point (index 5) yield vos0.v, then points 3, 4 and 5; vos1.v is skipped because its
     * distance to point 5 is 0.
     */
    public static Vector get_partial_points(Stroke stroke,VertexOnStroke vos0,VertexOnStroke vos1){
	Vector points=new Vector();
	// 最初の点
	if(Vertex2D.distance(vos0.v,stroke.getPoint(vos0.index+1))>0.00001) points.addElement(vos0.v);
	// 中間の点
	for(int i=vos0.index+1;i<=vos1.index;i++){
	    points.addElement(stroke.points.elementAt(i));
	}
	// 最後の点
	if(Vertex2D.distance(stroke.getPoint(vos1.index),vos1.v)>0.00001) points.addElement(vos1.v);
	return points;
    }
    // stroke0の最後の点と，stroke1の最初の点は重複している
    public static PartialStroke merge(PartialStroke stroke0,PartialStroke stroke1){
	// Radius, original stroke and start bound come from stroke0 and the end bound from stroke1;
	// the second loop starts at 1 for the reason given above.
	PartialStroke stroke=new PartialStroke();
	stroke.radius=stroke0.radius;
	stroke.original_stroke=stroke0.original_stroke;
	stroke.points=new Vector();
	for(int i=0;i<stroke0.points.size();i++){
	    stroke.points.addElement(stroke0.points.elementAt(i));
	}
	for(int i=1;i<stroke1.points.size();i++){
	    stroke.points.addElement(stroke1.points.elementAt(i));
	}
	stroke.points=get_duplicated_points(stroke.points);
	stroke.start_vertex=stroke0.start_vertex;
	stroke.end_vertex=stroke1.end_vertex;
	stroke.set_style(stroke0);
	return stroke;
    }
    /**
     * Returns a plain Stroke, not a PartialStroke, with the source's radius and color; delete uses
     * it for the leftover pieces.
     */
    public static Stroke get_partial_stroke(Stroke stroke,VertexOnStroke vos0,VertexOnStroke vos1){
	return new Stroke(get_partial_points(stroke,vos0,vos1),stroke.radius,stroke.color);
    }
    PartialStroke(){};
    PartialStroke(Stroke stroke){
	select_stroke(stroke);
    }
    /**
     * Selects the section of stroke between the nearest crossings around the clicked point v,
     * which is in mouse coordinates. A stroke of two or fewer points is selected whole.
     */
    PartialStroke(Stroke stroke,Vertex2D v,DrawPanel drawPanel){
	original_stroke=stroke;
	radius=stroke.radius;
	if(stroke.size()<=2){
	    select_stroke(stroke);
	    return;
	}
	Vector strokes=drawPanel.view.get_visible_strokes();
	strokes=FloodFill.add_gap_filling_strokes(strokes);
	Vector cross_points=new Vector();
	double length=0;
	for(int index=0;index<stroke.points.size()-1;index++){
	    Edge2D edge=new Edge2D((Vertex2D)stroke.points.elementAt(index),(Vertex2D)stroke.points.elementAt(index+1));
	    for(int i=0;i<strokes.size();i++){
		Stroke _stroke=(Stroke)strokes.elementAt(i);
		for(int j=0;j<_stroke.points.size()-1;j++){
		    // Edges of the same stroke within two indices are neighbours that share endpoints, so
		    // they are skipped and do not count as crossings.
		    if(_stroke==stroke&&Math.abs(index-j)<=2) continue;
		    Edge2D _edge=new Edge2D((Vertex2D)_stroke.points.elementAt(j),(Vertex2D)_stroke.points.elementAt(j+1));
		    Vertex2D cross_point=null;
		    if(Edge2D.cross(edge,_edge)){
			cross_point=Edge2D.cross_point(edge,_edge);
		    } else {
			// A touch counts only at the other stroke's free ends (the start of its first edge or
			// the end of its last), so a stroke ending on this one splits it, but touching
			// interior vertices does not.
			if(Edge2D.touch(edge,_edge.start)&&j==0) cross_point=Edge2D.touch_point(edge,_edge.start);
			else if(Edge2D.touch(edge,_edge.end)&&j==_stroke.points.size()-2) cross_point=Edge2D.touch_point(edge,_edge.end);
		    }
		    if(cross_point!=null){
			// The path length is the distance walked to this edge's start plus the offset inside
			// the edge; index is the edge's index.
			cross_points.addElement(new VertexOnStroke(cross_point,stroke,length+Vertex2D.distance(edge.start,cross_point),index));
		    }
		}
	    }
	    // Added after the inner loops, so during them length is the path length up to the start of
	    // the edge at index.
	    length+=edge.length();
	}
	// Adding both ends gives the interval search bounds at 0 and at the full length.
	VertexOnStroke first_point=new VertexOnStroke(stroke.firstPoint(),stroke,0,0);
	VertexOnStroke last_point=new VertexOnStroke(stroke.lastPoint(),stroke,stroke.length(),stroke.points.size()-1);
	cross_points.addElement(first_point);
	cross_points.addElement(last_point);
	Object[] array=new Object[cross_points.size()];
	for(int i=0;i<cross_points.size();i++){
	    array[i]=cross_points.elementAt(i);
	}
	Arrays.sort(array,new MyComparator());
	VertexOnStroke nearest_vertex=stroke.find_closest_VertexOnStroke(drawPanel.view.mouse_coords_to_world_coords(v));
	for(int i=0;i<array.length-1;i++){
	    VertexOnStroke vos0=(VertexOnStroke)array[i];
	    VertexOnStroke vos1=(VertexOnStroke)array[i+1];
	    // The first interval that contains the nearest path position wins, so a click exactly on a
	    // crossing selects the earlier interval. If no interval matches, start_vertex and
	    // end_vertex remain null.
	    if(nearest_vertex.path_length>=vos0.path_length&&nearest_vertex.path_length<=vos1.path_length){
		start_vertex=vos0;
		end_vertex=vos1;
		points=get_partial_points(stroke,vos0,vos1);
		points=Stroke.get_duplicated_points(points);
		return;
	    }
	}
    }
    /**
     * Reselecting afterwards makes the whole original the selection again, even if only a section
     * was selected before.
     */
    public void set_position_and_scale(Stroke stroke){
	original_stroke.set_position_and_scale(stroke);
	select_stroke(original_stroke);
    }
    /**
     * Covers the whole stroke: the start is at path length 0 and index 0, the end at the full
     * length and the last index.
     */
    public void select_stroke(Stroke stroke){
	original_stroke=stroke;
	radius=stroke.radius;
	points=get_duplicated_points(stroke.points);
	start_vertex=new VertexOnStroke(stroke.firstPoint(),stroke,0,0);
	end_vertex=new VertexOnStroke(stroke.lastPoint(),stroke,stroke.length(),stroke.points.size()-1);
    }
    /**
     * True when the point on the original that is nearest the mouse lies within the selection's
     * path-length range, bounds included.
     */
    public boolean grab_this(Vertex2D v,DrawPanel drawPanel){
	VertexOnStroke vos=original_stroke.find_closest_VertexOnStroke(drawPanel.view.mouse_coords_to_world_coords(v));
	return (start_vertex.path_length<=vos.path_length&&end_vertex.path_length>=vos.path_length);
    }
    /**
     * Replaces the original with up to two leftover strokes: the part before start_vertex and the
     * part after end_vertex. Each is made only if more than 1 unit of path length remains, so a
     * selection starting at 0.5 leaves no head piece. Other grabbed sections that lie wholly
     * before the selection move to the head piece unchanged; those wholly after it move to the
     * tail piece. Sections that overlap the selection are left as they are.
     */
    public void delete(DrawPanel drawPanel){
	VertexOnStroke[] vos={new VertexOnStroke(original_stroke.firstPoint(),original_stroke,0,0),new VertexOnStroke(original_stroke.lastPoint(),original_stroke,original_stroke.length(),original_stroke.points.size()-1)};
	Stroke[] strokes=new Stroke[2];
	if(Math.abs(vos[0].path_length-start_vertex.path_length)>1){
	    strokes[0]=get_partial_stroke(original_stroke,vos[0],start_vertex);
	    drawPanel.record.addStroke(strokes[0]);
	}
	if(Math.abs(vos[1].path_length-end_vertex.path_length)>1){
	    strokes[1]=get_partial_stroke(original_stroke,end_vertex,vos[1]);
	    drawPanel.record.addStroke(strokes[1]);
	}
	drawPanel.record.removeStroke(original_stroke);
	for(int i=0;i<original_stroke.grabbed_strokes.size();i++){
	    PartialStroke grabbed_stroke=(PartialStroke)original_stroke.grabbed_strokes.elementAt(i);
	    if(grabbed_stroke==this) continue;
	    if(grabbed_stroke.end_vertex.path_length<=start_vertex.path_length){
		grabbed_stroke.original_stroke=strokes[0];
		strokes[0].grabbed_strokes.addElement(grabbed_stroke);
		grabbed_stroke.start_vertex.stroke=strokes[0];
		grabbed_stroke.end_vertex.stroke=strokes[0];
	    } else if(grabbed_stroke.start_vertex.path_length>=end_vertex.path_length){
		grabbed_stroke.original_stroke=strokes[1];
		strokes[1].grabbed_strokes.addElement(grabbed_stroke);
		grabbed_stroke.start_vertex.stroke=strokes[1];
		// The tail piece starts at end_vertex, so its bounds are shifted down. Example: a grabbed
		// start at path length 120 and index 9, with end_vertex at 80 and index 6, becomes 40 and
		// 3.
		grabbed_stroke.start_vertex.index-=end_vertex.index;
		grabbed_stroke.start_vertex.path_length-=end_vertex.path_length;
		grabbed_stroke.end_vertex.stroke=strokes[1];
		grabbed_stroke.end_vertex.index-=end_vertex.index;
		grabbed_stroke.end_vertex.path_length-=end_vertex.path_length;
	    }
	}
    }
    /**
     * Like set_position_and_scale, this ends with the whole original selected.
     */
    public void move_absolute(Vector points){
	original_stroke.move_absolute(points);
	select_stroke(original_stroke);
    }
    public void move_relative(double dx,double dy,DrawPanel drawPanel){
	// The ends are compared by reference. A selection that does not start at the original's first
	// point and end at its last is cut out as its own stroke, added to the record and grabbed by
	// this section. The remainder is kept by delete, so only the selected part moves.
	if(start_vertex.v!=original_stroke.firstPoint()||end_vertex.v!=original_stroke.lastPoint()){
	    Stroke stroke=new Stroke(Stroke.get_duplicated_points(PartialStroke.get_partial_points(original_stroke,start_vertex,end_vertex)),original_stroke.radius,original_stroke.color);
	    delete(drawPanel);
	    original_stroke=stroke;
	    drawPanel.record.addStroke(original_stroke);
	    original_stroke.grabbed_strokes.addElement(this);
	    start_vertex=new VertexOnStroke(original_stroke.firstPoint(),original_stroke,0,0);
	    end_vertex=new VertexOnStroke(original_stroke.lastPoint(),original_stroke,original_stroke.length(),original_stroke.points.size()-1);
	}
	// Both this section's own points and the original's points are moved, so the two stay in place
	// together.
	super.move_relative(dx,dy);
	original_stroke.move_relative(dx,dy);
    }
    /**
     * Orders VertexOnStroke values by ascending path_length; equal lengths compare as 0.
     */
    class MyComparator implements Comparator{
	public int compare(Object object0,Object object1){
	    VertexOnStroke vos0=(VertexOnStroke)object0;
	    VertexOnStroke vos1=(VertexOnStroke)object1;
		if(vos0.path_length>vos1.path_length) return 1;
		else if(vos0.path_length<vos1.path_length) return -1;
		else return 0;
	}
    }
}
