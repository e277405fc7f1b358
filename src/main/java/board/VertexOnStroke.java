/*
 * Records a point v on a stroke, together with a stroke point index and the arc length from the
 * stroke start to v. The distance field is set by none of these constructors.
 */
package board;

public class VertexOnStroke{
  Vertex2D v;
  Stroke stroke;
  double path_length;
  int index;
  double distance;
  public static VertexOnStroke find_closest_VertexOnStroke(Stroke stroke, Vertex2D p){
    return stroke.find_closest_VertexOnStroke(p);
  }
  public VertexOnStroke(){
    
  }
  public VertexOnStroke(Vertex2D v, Stroke stroke, double path_length, int index){
    this.v = v;
    this.stroke = stroke;
    this.path_length = path_length;
    this.index = index;
  }
  public VertexOnStroke(Vertex2D v, Stroke stroke, int index){
    this.v = v;
    this.stroke = stroke;
    this.index = index;
    
    // Sums the segment lengths up to point index, then adds the gap to v: points
    // (0,0),(10,0),(10,10) with index 1 and v (10,4) give 14.
    path_length = 0.0;
    for(int i = 0; i < index; i++){
      path_length += Vertex2D.distance(stroke.getPoint(i), stroke.getPoint(i+1));
    }
    path_length += Vertex2D.distance(stroke.getPoint(index), v);
  }
}
