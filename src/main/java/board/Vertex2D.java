package board;

import java.awt.Point;

/**
 * A point. depth is the z used when drawing; corner marks a corner found by StrokeAnalyzer.
 */
public class Vertex2D extends Vector2D{
	public double depth;
	public boolean corner;

	public Vertex2D(){}

	public Vertex2D(double x, double y){
		super(x, y);
	}

	public Vertex2D(double x, double y, double depth){
		super(x, y);
		this.depth = depth;
	}

	public Vertex2D(Point p){
		super(p.x, p.y);
	}

	public Vertex2D(Vertex2D v){
		super(v.x, v.y);
		depth = v.depth;
	}

	public Vertex2D(Vector2D v){
		super(v.x, v.y);
	}

	// moves this vertex to p
	public void warp(Vector2D p){
		x = p.x;
		y = p.y;
	}

	public boolean same_position(Vertex2D v){
		return same_position(this, v);
	}

	public static boolean same_position(Vertex2D v0, Vertex2D v1){
		return distance(v0, v1) < 0.00001;
	}

	public static double distance(Vertex2D v0, Vertex2D v1){
		return distance(v0.x, v0.y, v1.x, v1.y);
	}

	public static Vertex2D mid_point(Vector2D v0, Vector2D v1){
		return new Vertex2D((v0.x + v1.x) / 2, (v0.y + v1.y) / 2);
	}

	// the point at t along v0-v1: v0 for t=0, v1 for t=1
	public static Vertex2D interpolate(Vertex2D v0, Vertex2D v1, double t){
		return new Vertex2D(v0.x + (v1.x - v0.x) * t, v0.y + (v1.y - v0.y) * t);
	}

	// a new vertex at v moved by vec
	public static Vertex2D translate(Vertex2D v, Vector2D vec){
		return new Vertex2D(v.x + vec.x, v.y + vec.y, v.depth);
	}
}
