package board;

public class Line2D{


	// return cross point of two lines or null (if parallel)
	public static Vertex2D cross_point(Line2D v, Line2D u){
		Vector2D v0 = v.base;
		Vector2D v1 = v.direction;
		Vector2D u0 = u.base;
		Vector2D u1 = u.direction;
		
		double a = v1.x;
		double b = -u1.x;
		double c = v1.y;
		double d = -u1.y;
		double e = u0.x - v0.x;
		double f = u0.y - v0.y;	   
/*
Equation 1:
a t + b s = e
Equation 2:
c t + d s = f
*/
		
		double det = a*d-b*c; // det shoud be nonzero
		if(det==0) return null; // no cross point

		double _a = d/det;
		double _b = -b/det;
		double _c = -c/det;
		double _d = a/det;

/*
t = (_a e + _b f)
s = (_c e + _d f);
*/		
		
		double t = (_a*e + _b*f);
		double s = (_c*e + _d*f);
		double x = v0.x + v1.x*t;
		double y = v0.y + v1.y*t;		
		return new Vertex2D(x,y);
	}

	public Vertex2D base;
	public Vector2D direction; // keep this normalized

	public Line2D(Vertex2D _base, Vector2D _direction){
		base = _base;
		direction = Vector2D.normalize(_direction);
	}

	/**
	 * For v0=(0,0), v1=(2,0), base is (1,0) and the direction is perpendicular to the segment.
	 */
	public static Line2D get_perpendicular_bisector(Vertex2D v0, Vertex2D v1){
		Vector2D direction = new Vector2D(v0,v1);
		direction = Vector2D.rotate90(direction);
		Vertex2D mid_point = Vertex2D.mid_point(v0,v1);
		return new Line2D(mid_point, direction);
	}

	public double distance(Vertex2D node){
		double a = direction.x;
		double b = direction.y;
		double bunbo = Math.sqrt(a*a+b*b);
		// The cross product of direction with node-base; bunbo is 1 when direction is normalized.
		double bunshi = a*(node.y-base.y) - b*(node.x-base.x);
		if(bunbo == 0){
			System.out.println("Error in Line2D.distance");
			return 0;
		}
		return Math.abs(bunshi / bunbo);
	}
}
