/*
 * Draws thick strokes, lines, dots and rings as filled OpenGL geometry, with one line routine for
 * AWT Graphics. Wide strokes and GL lines build their body as triangle strips offset to both sides
 * by get_side_vector, then add round ends with draw_cap. The add/subtract helpers emit one vertex
 * at a point plus or minus an offset. Radii up to 1 fall back to plain lines.
 */
package board;

import java.awt.Graphics;
import java.awt.Polygon;
import java.util.Vector;

import net.java.games.jogl.GL;

public class Graphics2{

	/**
	 * Fills a half-disc at v0 facing away from v1. The side offset is swept through n =
	 * 180/step_angle rotations of 180/n each, and the opposite side point closes the polygon;
	 * step_angle 22.5 gives 8 swept points plus one.
	 */
	public static void draw_cap(GL gl, Vertex2D v0, Vertex2D v1, double radius, double step_angle){
		Vector2D side0 = get_side_vector(v1,v0,radius);
		int n = (int)(180.0 / step_angle);
		gl.glBegin(GL.GL_POLYGON);
		for(int i=0;i<n;i++){
			Vector2D side = Vector2D.rotate( side0, i * 180 / n );
			addPointAdd(gl,v0,side,v0.depth);
		}
		addPointSubtract(gl,v0,side0,v0.depth);								
		gl.glEnd();
	}

	public static void drawLine(GL gl, Vector points){
		// The first and last points are sent once extra and every point twice, so GL_LINES pairs
		// them as (p0,p0),(p0,p1),...,(pn,pn) and draws each consecutive segment.
		gl.glBegin(GL.GL_LINES);
		Vertex2D v = (Vertex2D)points.elementAt(0);
		gl.glVertex2d(v.x, v.y);
		for(int i=0;i<points.size();i++){
			v = (Vertex2D)points.elementAt(i);
			gl.glVertex2d(v.x, v.y);
			gl.glVertex2d(v.x, v.y);
		}
		v = (Vertex2D)points.elementAt(points.size()-1);
		gl.glVertex2d(v.x, v.y);
		gl.glEnd();
	}

	public static void drawLine(GL gl, Vector points, double depth){
		gl.glBegin(GL.GL_LINES);
		Vertex2D v = (Vertex2D)points.elementAt(0);
		gl.glVertex3d(v.x, v.y, depth);
		for(int i=0;i<points.size();i++){
			v = (Vertex2D)points.elementAt(i);
			gl.glVertex3d(v.x, v.y, depth);
			gl.glVertex3d(v.x, v.y, depth);
		}
		v = (Vertex2D)points.elementAt(points.size()-1);
		gl.glVertex3d(v.x, v.y, depth);
		gl.glEnd();
	}

	static void addPointAdd(GL gl, Vector2D p, Vector2D v){
		gl.glVertex3d(p.x + v.x, p.y + v.y, 1.0);
	}
	static void addPointAdd(GL gl, Vector2D p, Vector2D v, double depth){
		gl.glVertex3d(p.x + v.x, p.y + v.y, depth);
	}
	public static void drawWideCircle(GL gl, Vertex2D center, double radius, double width){
		// About one step per 10 units of circumference, at least 8; radius 100 gives 62. The loop
		// runs to i == steps so the strip ends on the starting angle and the ring closes.
		int steps = (int)(2*Math.PI * radius / 10.0);
		if(steps < 8) steps = 8;
		int i;
		gl.glBegin(GL.GL_TRIANGLE_STRIP);
		for(i=0;i<=steps;i++){
			double angle0 = (2*Math.PI * i) / steps;
			Vertex2D v0 = new Vertex2D(center.x + radius * Math.cos(angle0),
									   center.y + radius * Math.sin(angle0),
									   center.depth);
			// The offset points outward, so each vertex pair spans radius minus width to radius
			// plus width.
			Vector2D side0 = new Vector2D(width * Math.cos(angle0), width * Math.sin(angle0));
			addPointSubtract(gl,v0,side0,v0.depth);
			addPointAdd(gl,v0,side0,v0.depth);
		}
		gl.glEnd();
	}

	static void drawDot(GL gl, Vector2D v, double radius, double step_angle){
		Vector2D side = new Vector2D(radius, 0);
		int steps = (int)(360.0 / step_angle);
		int i;
		gl.glBegin(GL.GL_POLYGON);
		for(i=0;i<steps;i++){
			addPointAdd(gl, v, Vector2D.rotate( side, i * 360 / steps ) );
		}
		gl.glEnd();
	}

	static void addPointSubtract(GL gl, Vector2D p, Vector2D v){
		gl.glVertex3d(p.x - v.x, p.y - v.y, 1.0);
	}

	static void addPointSubtract(GL gl, Vector2D p, Vector2D v, double depth){
		gl.glVertex3d(p.x - v.x, p.y - v.y, depth);
	}

	public static void drawWideStroke(GL gl, Vector points, double radius){
		int i;
		if(radius <= 1.0){
			drawLine(gl, points);
			return;
		}
		// A real asin needs a radius of at least 10. Radius 40 gives about 14.5 degrees, while
		// radius 20 (30 degrees) or below 10 (NaN) fall back to 22.5.
		double step_angle = Math.asin(10.0/radius) / Math.PI * 180.0; // Each segment has max length of 10 points
		if(step_angle > 22.5 || Double.isNaN(step_angle)){ // if this gives fewer than 16 steps, set to 22.5
			step_angle = 22.5;
		}
		if(points.size()==1){
			drawDot(gl, (Vector2D)points.elementAt(0), radius, step_angle);
			return;
		}

		gl.glBegin(GL.GL_TRIANGLE_STRIP);
		for(i=0;i<points.size()-1;i++){
			Vertex2D v0 = (Vertex2D)points.elementAt(i);
			Vertex2D v1 = (Vertex2D)points.elementAt(i+1);
			Vector2D side0 = get_side_vector(v0, v1, radius);
			addPointSubtract(gl,v0,side0,v0.depth);
			addPointAdd(gl,v0,side0,v0.depth);
			addPointSubtract(gl,v1,side0,v1.depth);
			addPointAdd(gl,v1,side0,v1.depth);
			if(i != points.size()-2){
				Vector2D v2 = (Vector2D)points.elementAt(i+2);
				Vector2D side1 = get_side_vector(v1, v2, radius);
				// The turn between consecutive segments is folded into (-180, 180] so the joint is
				// filled the shorter way round.
				double angle = Vector2D.get_angle_360(side0, side1);
				if(angle > 180.0){
					angle -= 360.0;
				}
				// Inserts n-1 rotated offset pairs around v1 to round the joint; a 90 degree turn
				// at step 22.5 gives n = 4 and extra pairs at 22.5, 45 and 67.5.
				int n = (int)(Math.abs(angle) / step_angle); // this many points!
				int j;
				for(j=1;j<n;j++){
					Vector2D side = Vector2D.rotate(side0, angle/n*j);
					addPointSubtract(gl,v1,side,v1.depth);
					addPointAdd(gl,v1,side,v1.depth);
				}
			}
		}
		gl.glEnd();

		draw_cap(gl,(Vertex2D)points.elementAt(0), (Vertex2D)points.elementAt(1),radius,step_angle);
		draw_cap(gl,(Vertex2D)points.elementAt(points.size()-1),(Vertex2D)points.elementAt(points.size()-2),radius,step_angle);
	}

	public static void drawWideLine(Graphics g, Vertex2D v0, Vertex2D v1, double radius){
		if(radius <= 1.0){
			g.drawLine((int)(v0.x-0.5), (int)(v0.y-0.5), (int)(v1.x-0.5), (int)(v1.y-0.5));
			return;
		}
		Vector2D vec = new Vector2D(v0,v1);
		vec = Vector2D.normalize(vec);
		vec = Vector2D.rotate90(vec);
		vec = Vector2D.multiply(vec, radius);

		Polygon polygon = new Polygon();
		// The quad lies radius to each side of the segment, and the two discs of diameter 2*radius
		// round off both ends.
		polygon.addPoint((int)(v0.x + vec.x),(int)(v0.y + vec.y));
		polygon.addPoint((int)(v0.x - vec.x),(int)(v0.y - vec.y));
		polygon.addPoint((int)(v1.x - vec.x),(int)(v1.y - vec.y));
		polygon.addPoint((int)(v1.x + vec.x),(int)(v1.y + vec.y));
		g.fillPolygon(polygon);
		g.fillOval((int)(v0.x - radius), (int)(v0.y - radius), (int)(radius * 2), (int)(radius * 2));
		g.fillOval((int)(v1.x - radius), (int)(v1.y - radius), (int)(radius * 2), (int)(radius * 2));
	}

	public static void drawWideLine(GL gl, Vertex2D v0, Vertex2D v1, double radius){
		if(radius <= 1.0){
			gl.glBegin(GL.GL_LINES);
			gl.glVertex2d(v0.x, v0.y);
			gl.glVertex2d(v1.x, v1.y);
			gl.glEnd();
			return;
		}
		Vector2D vec = new Vector2D(v0,v1);
		vec = Vector2D.normalize(vec);
		vec = Vector2D.rotate90(vec);
		vec = Vector2D.multiply(vec, radius);

		gl.glBegin(GL.GL_TRIANGLE_STRIP);
		addPointSubtract(gl,v0,vec,v0.depth);
		addPointAdd(gl,v0,vec,v0.depth);
		// All four strip vertices use v0's depth, so the body lies flat at the start point's
		// depth.
		addPointSubtract(gl,v1,vec,v0.depth);
		addPointAdd(gl,v1,vec,v0.depth);
		gl.glEnd();

		double step_angle = Math.asin(10.0/radius) / Math.PI * 180.0; // Each segment has max length of 10 points
		if(step_angle >22.5 || Double.isNaN(step_angle)){ // if this gives fewer than 16 steps, set to 22.5
			step_angle = 22.5;
		}
		
		draw_cap(gl, v0,v1,radius,step_angle);
		draw_cap(gl, v1,v0,radius,step_angle);
	}

	public static Vector2D get_side_vector(Vector2D v0, Vector2D v1, double radius){
		double x = (v1.x - v0.x);
		double y = (v1.y - v0.y);
		double len = Math.sqrt(x*x + y*y);
		// Scales the unit direction to length radius and turns it a quarter turn as (y, -x);
		// v0=(0,0), v1=(3,4), radius 10 gives (6,8), then (8,-6).
		x = x/len*radius;
		y = y/len*radius;
		return new Vector2D(y,-x); // be careful about this sign!
	}


}
