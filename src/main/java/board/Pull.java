/*
 * Extends a stroke from one of its free ends while the mouse drags. start_pulling picks the stroke
 * end nearest the mouse, and the constructor reverses the stroke when that end is its first point,
 * so the pulled end is always the last point. Each pulling call either trims the base stroke back
 * toward the mouse or replaces the preview stroke in the record with an arc. The arc leaves the
 * end along its tangent and reaches the mouse, which may be snapped to another stroke's end.
 * finish_pulling removes the preview and joins its points onto the base stroke. record and view
 * are static and are set by start_pulling, so it must run first.
 */
package board;

import java.util.Vector;

public class Pull{
    static Record record;
    static View view;
    Stroke base_stroke;
    Stroke stroke;
    boolean completely_erased;
    /**
     * Trims only while the mouse is within 50 screen pixels of the last point, converted to world
     * units. Edges are walked from the end backward. If the mouse is nearest an edge's inner
     * vertex, the outer point is dropped and the walk goes on; if it is nearest a point inside the
     * edge, that point replaces the outer one. If it is nearest the outer vertex, the walk stops,
     * and it returns false only when nothing was removed, so the caller draws an extension
     * instead. Removing every point deletes the stroke from the record.
     */
    public boolean trim_base_stroke(Vertex2D v){
	double prev_distance=Vertex2D.distance(v,base_stroke.lastPoint());
	if(prev_distance>50.0/view.scale) return false;
	for(int i=base_stroke.size()-2;i>=0;i--){
	    Vertex2D prev_vertex=base_stroke.getPoint(i+1);
	    Vertex2D next_vertex=base_stroke.getPoint(i);
	    Edge2D edge=new Edge2D(next_vertex,prev_vertex);
	    Vertex2D closest_vertex=edge.find_closest_vertex(v);

	    if(closest_vertex==next_vertex){
		//単に頂点の一つを消しただけ
		base_stroke.points.removeElementAt(i+1);
	    } else if(closest_vertex==prev_vertex){
		//まったく動かなかった
		if(closest_vertex==base_stroke.lastPoint()) return false;
		return true;
	    } else {
		//線分上にトリムした
		base_stroke.points.removeElementAt(i+1);
		// Earlier iterations removed every point after i+1, so the appended point becomes the new
		// end in its place.
		base_stroke.points.addElement(closest_vertex);
		return true;
	    }
	}
	completely_erased=true;
	record.removeStroke(base_stroke);
	return true;
    }
    /**
     * Snaps to the nearest stroke end within 10 screen pixels, ignoring the base stroke's own last
     * point, which is always the pulled end.
     */
    public Vertex2D snap(Vertex2D v){
	VertexOnStroke target=pick_terminal_vertex(v,base_stroke.lastPoint());
	if(target!=null){
	    return target.v;
	}
	return v;
    }
    Pull(VertexOnStroke target){
	if(target.index==0){
	    target.stroke.points=Util.reverseVector(target.stroke.points);
	}
	base_stroke=target.stroke;
    }
    /**
     * Always returns true. connect drops the base stroke's last point because the preview starts
     * with a copy of it.
     */
    public boolean finish_pulling(){
	if(completely_erased) return true;
	if(stroke==null) return true;
	record.removeStroke(stroke);
	connect(base_stroke,stroke);
	base_stroke.update_bbox();
	return true;
    }
    public void pulling(Vertex2D v){
	if(completely_erased) return;
	v=view.mouse_coords_to_world_coords(v);
	if(stroke!=null){
	    // Removing the previous preview first keeps at most one preview in the record.
	    record.removeStroke(stroke);
	}
	if(trim_base_stroke(v)){
	    stroke=null;
	    return;
	}
	v=snap(v);
	// Point spacing is DrawPanel.UNIT_LENGTH screen units, converted to world units.
	stroke=generate_smooth_extention(new VertexOnStroke(base_stroke.lastPoint(),base_stroke,base_stroke.size()-1),v,DrawPanel.UNIT_LENGTH/view.scale);
	stroke.set_style(base_stroke);
	record.addStroke(stroke);
    }
    /**
     * A quadratic curve starts along the end's tangent, with a linear term as long as the straight
     * distance to terminal, and ends at terminal. It yields 11 points, at t = 0, 0.1, … 1.
     */
    public Stroke _generate_smooth_extention(VertexOnStroke base,Vertex2D terminal,double unit_length){
	// base の接線方向に出て terminal に至る２次曲線
	Vertex2D inner_vertex=null;//base の 接線の決定のために，隣の頂点を取得しておく
	if(base.index==0){
	    inner_vertex=base.stroke.getPoint(1);
	} else {
	    inner_vertex=base.stroke.getPoint(base.stroke.size()-2);
	}
	Vector2D vec=new Vector2D(inner_vertex,base.v);
	vec=Vector2D.normalize(vec);
	vec=Vector2D.multiply(vec,Vertex2D.distance(base.v,terminal));
	Vertex2D origin=base.v;
	Vector2D linear_term=vec;
	Vector2D quadratic_term=Vector2D.subtract(terminal,Vector2D.add(linear_term,origin));
	int n=10;
	Vector points=new Vector();
	points.addElement(new Vertex2D(base.v));
	for(int i=1;i<n;i++){
	    double t=1.0*i/n;
	    Vector2D v=Vector2D.add(Vector2D.multiply(quadratic_term,t*t),Vector2D.multiply(linear_term,t),origin);
	    points.addElement(new Vertex2D(v));
	}
	points.addElement(new Vertex2D(terminal));
	return new Stroke(points);
    }
    /**
     * The center is where the normal at the end meets the perpendicular bisector of the end and
     * terminal, so the arc is tangent at the end and passes through terminal. If the two lines do
     * not meet, as when terminal lies straight ahead, a resampled straight segment is returned
     * instead.
     */
    public Stroke generate_smooth_extention(VertexOnStroke base,Vertex2D terminal,double unit_length){
	// base で接線に接し terminal を通る円弧
	Vertex2D inner_vertex=null;//base の 接線の決定のために，隣の頂点を取得しておく
	if(base.index==0){
	    inner_vertex=base.stroke.getPoint(1);
	} else {
	    inner_vertex=base.stroke.getPoint(base.stroke.size()-2);
	}
	Vector2D tangent_vector=new Vector2D(inner_vertex,base.v);
	Line2D line0=new Line2D(base.v,Vector2D.rotate90(tangent_vector));
	Line2D line1=Line2D.get_perpendicular_bisector(base.v,terminal);
	Vertex2D center=Line2D.cross_point(line0,line1);
	if(center==null){
	    Stroke stroke=new Stroke(new Vertex2D(base.v),new Vertex2D(terminal));
	    stroke=StrokeAnalyzer.resample_by_length(stroke,unit_length);
	    return stroke;
	}
	Vector2D vec0=new Vector2D(center,base.v);
	Vector2D vec1=new Vector2D(center,terminal);
	double diff_angle=Vector2D.get_angle_360(vec0,vec1);
        //　p0p1ベクトルと，p0から中心へのベクトルの外積が負なら，右旋回のターンが発生しているので，角度を逆算してあげる
	if(Vector2D.cross_product(vec0,tangent_vector)<0){
	    diff_angle=diff_angle-360;
	}
	double radius=Vertex2D.distance(center,base.v);
	// Chosen so that each arc step is about unit_length long. Example: radius 100 and unit_length
	// 10 give about 5.73°; a 90° turn then gives n = 15 and a final step of 6°.
	double step_angle=360*unit_length/(radius*Math.PI*2);//unit_length&base_radius から逆算したstep_angle
	int n=(int)Math.abs(diff_angle/step_angle);//ターン分割数
	// At least two segments are used, so the arc always has an interior point.
	if(n<=2) n=2;
	step_angle=diff_angle/n;
	Vector points=new Vector();
	points.addElement(new Vertex2D(base.v));
	for(int i=1;i<n;i++){
	    Vector2D vec=Vector2D.rotate(vec0,step_angle*i);
	    points.addElement(Vertex2D.translate(center,vec));
	}
	points.addElement(new Vertex2D(terminal));
	return new Stroke(points);
    }
    public static Pull start_pulling(Vertex2D v){
	record=Main.record;
	view=Main.view;
	v=Main.view.mouse_coords_to_world_coords(v);
	VertexOnStroke target=pick_terminal_vertex(v,null);
	if(target==null) return null;
	return new Pull(target);
    }
    /**
     * The distance is measured to the stroke's edge (center distance minus radius) and must beat
     * 10 screen pixels. Only a strictly smaller distance replaces the current best, so the earlier
     * candidate wins ties. exception is compared by reference.
     */
    public static VertexOnStroke pick_terminal_vertex(Vertex2D v,Vertex2D exception){
	Vector strokes=Main.record.getStrokes();
	double min=10.0/view.scale;
	VertexOnStroke closest=null;
	for(int i=0;i<strokes.size();i++){
	    Stroke stroke=(Stroke)strokes.elementAt(i);

	    Vertex2D p=stroke.firstPoint();
	    double d=Vertex2D.distance(p,v)-stroke.radius;
	    if(d<min&&p!=exception){
		min=d;
		closest=new VertexOnStroke(p,stroke,0);
	    }

	    p=stroke.lastPoint();
	    d=Vertex2D.distance(p,v)-stroke.radius;
	    if(d<min&&p!=exception){
		min=d;
		closest=new VertexOnStroke(p,stroke,stroke.size()-1);
	    }
	}
	return closest;
    }
    public void connect(Stroke base_stroke,Stroke stroke){
	Vector points=base_stroke.points;
	// Drops the base's end point, which the extension's first point repeats, before appending the
	// extension's points.
	points.removeElementAt(points.size()-1);
	points=Util.connectVector(points,stroke.points);
	base_stroke.points=points;
    }
}
