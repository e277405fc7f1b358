/*
 * An axis-aligned rectangle stored as corner x, y plus width and height; overlaps compares with <=
 * throughout, so rectangles sharing only an edge or corner count as overlapping.
 */
package board;

public class Rectangle2D{
	public double x, y, width, height;

	public Rectangle2D(double x, double y, double width, double height){
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public Rectangle2D(Rectangle2D r){
		this(r.x, r.y, r.width, r.height);
	}

	// true when the two rectangles overlap or touch
	public static boolean overlaps(Rectangle2D r0, Rectangle2D r1){
		return r0.x <= r1.x + r1.width && r1.x <= r0.x + r0.width &&
			r0.y <= r1.y + r1.height && r1.y <= r0.y + r0.height;
	}
}
