/*
 * Represents a mesh edge between two vertices, whose left and right faces are set by Face when
 * each face is built; a null face marks a boundary edge. It supplies the adjacency lookups used to
 * walk the mesh and a test for whether two edge segments cross.
 */
package plugin.rigid;

import board.Vector2D;
import board.Vertex2D;

public class Edge
  {
  /**
   * Registers the edge in both vertices' edge lists, which DepthAdjust.find_next_edge reads.
   */
  Edge(Vertex start, Vertex end)
    {
    this.start = start;
    this.end = end;
    start.edges.addElement(this);
    end.edges.addElement(this);
    }

  public Vertex get_common_vertex(Edge edge)
    {
    if (start==edge.start || start==edge.end)
      return start;
    else if (end==edge.start || end==edge.end)
      return end;
    else return null;
    }

  public Vertex get_opposite_vertex(Vertex v)
    {
    if (start==v)
      return end;
    else if (end==v)
      return start;
    else return null;
    }
  public boolean contains(Vertex v)
    {
    return v==start || v==end;
    }

  public Face get_opposite_face(Face face)
    {
    if (face==left_face)
      return right_face;
    else if (face==right_face)
      return left_face;
    else 
      return null;
    }
  public Face get_common_face(Edge edge)
    {
    if (left_face!=null && (left_face==edge.left_face || left_face==edge.right_face))
      return left_face;
    else if (right_face!=null && (right_face==edge.left_face || right_face==edge.right_face))
      return right_face;
    else return null;
    }

  /**
   * Each edge's endpoints must lie on opposite sides of the other's line. A zero product, meaning
   * an endpoint on the line, counts as crossing, so two edges that share a vertex always test
   * true.
   */
  public static boolean intersects(Edge edge1, Edge edge2)
    {
    return edge1.check_side(edge2.start)*edge1.check_side(edge2.end)<=0
        && edge2.check_side(edge1.start)*edge2.check_side(edge1.end)<=0;
    }

  public Vertex mid_vertex()
    {
    return new Vertex(Vertex2D.mid_point(start,end));
    }

  public void remove_face(Face face)
    {
    if (left_face==face)
      left_face = null;
    else if (right_face==face)
      right_face = null;
    }

  public double length()
    {
    return Vertex2D.distance(start,end);
    }

  public boolean is_connected_to(Edge edge)
    {
    return start==edge.start || start==edge.end ||
           end==edge.start || end==edge.end;
    }

  /**
   * Cross product of the edge direction and the vector to test; its sign gives the side of the
   * line, and zero means the point is on it.
   */
  double check_side(Vertex test)
    {
    Vector2D v1 = new Vector2D(start,end);
    Vector2D v2 = new Vector2D(start,test);
    return Vector2D.cross_product(v1,v2);
    }
  public boolean on_boundary()
    {
    return left_face==null || right_face==null;
    }
  /**
   * Meant for edges with exactly one face; with none or two it prints an error and returns null.
   */
  public Face get_remaining_face()
    {
    if (left_face==null && right_face!=null)
      return right_face;
    else if (left_face!=null && right_face==null)
      return left_face;
    else
      {
      System.out.println("Error in Edge.get_remaining_face()");
      return null;
      }
    }

  public Vertex start;
  public Vertex end;
  public Face left_face;
  public Face right_face;
  boolean disposed;
  double warped_length;
  public int index;
  }
