package board;

import java.awt.Point;

/**
 * 2D vector. Angles are in degrees, counter-clockwise positive in the x-right, y-up sense
 * (clockwise on screen when y points down), except get_angle_PI, which is in radians.
 * The static methods return new objects; the instance add, multiply and normalize change this one.
 */
public class Vector2D{
	public double x, y;

	public Vector2D(){}

	public Vector2D(double x, double y){
		this.x = x;
		this.y = y;
	}

	public Vector2D(Vector2D v){
		x = v.x;
		y = v.y;
	}

	// the vector from a to b
	public Vector2D(Vector2D a, Vector2D b){
		x = b.x - a.x;
		y = b.y - a.y;
	}

	public double length(){
		return Math.sqrt(x*x + y*y);
	}

	public void add(Vector2D v){
		x += v.x;
		y += v.y;
	}

	public void multiply(double s){
		x *= s;
		y *= s;
	}

	public void normalize(){
		double length = length();
		x /= length;
		y /= length;
	}

	// the angle that turns this onto v, in (-180, 180]
	public double get_angle180(Vector2D v){
		double angle = Math.toDegrees(Math.atan2(cross_product(this, v), dot_product(this, v)));
		if (angle <= -180) angle += 360;
		return angle;
	}

	public static Vector2D add(Vector2D a, Vector2D b){
		return new Vector2D(a.x + b.x, a.y + b.y);
	}

	public static Vector2D add(Vector2D a, Vector2D b, Vector2D c){
		return new Vector2D(a.x + b.x + c.x, a.y + b.y + c.y);
	}

	// a - b
	public static Vector2D subtract(Vector2D a, Vector2D b){
		return new Vector2D(a.x - b.x, a.y - b.y);
	}

	public static Vector2D multiply(Vector2D v, double s){
		return new Vector2D(v.x * s, v.y * s);
	}

	public static Vector2D normalize(Vector2D v){
		double length = v.length();
		return new Vector2D(v.x / length, v.y / length);
	}

	public static Vector2D rotate(Vector2D v, double degrees){
		double c = Math.cos(Math.toRadians(degrees));
		double s = Math.sin(Math.toRadians(degrees));
		return new Vector2D(c * v.x - s * v.y, s * v.x + c * v.y);
	}

	// rotate(v, -90)
	public static Vector2D rotate90(Vector2D v){
		return new Vector2D(v.y, -v.x);
	}

	// mirror image of v across the line along axis
	public static Vector2D flip(Vector2D v, Vector2D axis){
		double k = 2 * dot_product(v, axis) / dot_product(axis, axis);
		return new Vector2D(k * axis.x - v.x, k * axis.y - v.y);
	}

	public static double cross_product(Vector2D a, Vector2D b){
		return a.x*b.y - a.y*b.x;
	}

	public static double dot_product(Vector2D a, Vector2D b){
		return a.x*b.x + a.y*b.y;
	}

	// cosine of the angle between a and b
	public static double cos(Vector2D a, Vector2D b){
		return dot_product(a, b) / (a.length() * b.length());
	}

	// sine of the angle that turns a onto b
	public static double sin(Vector2D a, Vector2D b){
		return cross_product(a, b) / (a.length() * b.length());
	}

	// the angle that turns a onto b, in [0, 360)
	public static double get_angle_360(Vector2D a, Vector2D b){
		double angle = Math.toDegrees(Math.atan2(cross_product(a, b), dot_product(a, b)));
		if (angle < 0) angle += 360;
		if (angle >= 360) angle -= 360;
		return angle;
	}

	// the unsigned angle between a and b in radians, 0 to PI
	public static double get_angle_PI(Vector2D a, Vector2D b){
		return Math.atan2(Math.abs(cross_product(a, b)), dot_product(a, b));
	}

	public static double distance(Point p, Point q){
		return distance(p.x, p.y, q.x, q.y);
	}

	public static double distance(double x0, double y0, double x1, double y1){
		double dx = x1 - x0;
		double dy = y1 - y0;
		return Math.sqrt(dx*dx + dy*dy);
	}
}
