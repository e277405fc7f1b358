/*
 * Stores a triangle of the 2D mesh as a cycle of edges and derives its vertices, winding and
 * overlap from them on demand. Building a face makes it the left or right face of each edge,
 * according to the direction the cycle travels that edge. Winding decides whether the face is
 * front or back facing. The overlap test separates two triangles by their edge lines, choosing the
 * outside side from each face's winding, and DepthAdjust uses it to find overlapping faces.
 */
package plugin.rigid;

import board.Rectangle2D;
import board.Util;
import board.Vector2D;
import board.Vertex2D;

import java.awt.Point;
import java.util.Vector;

public class Face
  {
  public Edge[] edges;
  boolean disposed;
  boolean is_front_facing;

  public double depth;
  public double weight = 1.0;

  Rectangle2D bbox;
  Point bucket_p0;
  Point bucket_p1;
  /**
   * Accepts any number of edges, but most methods here loop over exactly three.
   */
  Face(Vector _edges)
    {
    edges = new Edge[_edges.size()];
    for (int i=0; i<_edges.size(); i++)
      {
      add_edge(i, (Edge) _edges.elementAt(i), (Edge) _edges.elementAt(Util.mod(i+1,_edges.size())));
      }
    }
  Face(Edge edge0, Edge edge1, Edge edge2)
    {
    edges = new Edge[3];
    add_edge(0, edge0, edge1);
    add_edge(1, edge1, edge2);
    add_edge(2, edge2, edge0);
    }

  /**
   * If the next edge contains e.end, the cycle runs e from start to end and this face is its left
   * face; otherwise it is the right face.
   */
  private void add_edge(int i, Edge e, Edge next_edge)
    {
    edges[i] = e;
    if (next_edge.contains(e.end))
      e.left_face = this;
    else
      e.right_face = this;
    }
  public Edge get_opposite_edge(Vertex v)
    {
    for (int i=0; i<3; i++)
      {
      if (!edges[i].contains(v))
	return edges[i];
      }
    return null;
    }

  public Vertex get_opposite_vertex(Edge e)
    {
    for (int i=0; i<3; i++)
      {
      Vertex v = get_vertex(i);
      if (!e.contains(v))
	return v;
      }
    return null;
    }

  public Edge edges(int i)
    {
    i = Util.mod(i, edges.length);
    return edges[i];
    }
  public boolean contains(Vertex2D p)
    {
    Vertex2D v0 = get_vertex(0);
    Vertex2D v1 = get_vertex(1);
    Vertex2D v2 = get_vertex(2);

    // Tests the point against all three edge lines on the side that matches the winding. A point
    // on an edge counts as inside only for front-facing faces, because on_the_left accepts zero
    // and on_the_right does not.
    if (on_the_left(v0,v1,v2))
      return (on_the_left(v0,v1,p) && on_the_left(v1,v2,p) && on_the_left(v2,v0,p));
    else
      return (on_the_right(v0,v1,p) && on_the_right(v1,v2,p) && on_the_right(v2,v0,p));
    }

  public static boolean on_the_right(Vertex2D v0, Vertex2D v1, Vertex2D p)
    {
    return !on_the_left(v0,v1,p);
    }
  public static boolean all_on_the_left(Face f0, Face f1)
    {
    Vertex2D v0 = f0.get_vertex(0);
    Vertex2D v1 = f0.get_vertex(1);
    Vertex2D v2 = f0.get_vertex(2);

    if (all_on_the_left(v0,v1,f1) ||
	all_on_the_left(v1,v2,f1) ||
	all_on_the_left(v2,v0,f1))
      return true;
    else
      return false;
    }
  public static boolean all_on_the_right(Face f0, Face f1)
    {
    Vertex2D v0 = f0.get_vertex(0);
    Vertex2D v1 = f0.get_vertex(1);
    Vertex2D v2 = f0.get_vertex(2);

    if (all_on_the_right(v0,v1,f1) ||
	all_on_the_right(v1,v2,f1) ||
	all_on_the_right(v2,v0,f1))
      return true;
    else
      return false;
    }
  public static boolean all_on_the_right(Vertex2D v0, Vertex2D v1, Face face)
    {
    return on_the_right(v0, v1, face.get_vertex(0)) &&
           on_the_right(v0, v1, face.get_vertex(1)) &&
           on_the_right(v0, v1, face.get_vertex(2));
    }
  public static boolean all_on_the_left(Vertex2D v0, Vertex2D v1, Face face)
    {
    return on_the_left(v0, v1, face.get_vertex(0)) &&
           on_the_left(v0, v1, face.get_vertex(1)) &&
           on_the_left(v0, v1, face.get_vertex(2));
    }
  /**
   * If every vertex of one triangle lies outside some edge line of the other, the two cannot
   * overlap. Outside is the right side of that line for a front-facing face and the left side for
   * a back-facing one.
   */
  public static boolean intersects(Face f0, Face f1)
    {
    if (f0.is_front_facing()) 
      {
      if (all_on_the_right(f0,f1))
	return false;
      }
    else
      {
      if (all_on_the_left(f0,f1))
	return false;
      }
    if (f1.is_front_facing())
      {
      if (all_on_the_right(f1,f0))
	return false;
      }
    else
      {
      if (all_on_the_left(f1,f0))
	return false;
      }
    return true;
    }

  public boolean is_front_facing()
    {
    Vertex2D v0 = get_vertex(0);
    Vertex2D v1 = get_vertex(1);
    Vertex2D v2 = get_vertex(2);

    return on_the_left(v0,v1,v2);
    }

  /**
   * A zero cross product, meaning a collinear point, counts as left, so on_the_right covers
   * strictly the other side.
   */
  public static boolean on_the_left(Vertex2D v0, Vertex2D v1, Vertex2D v)
    {
    Vector2D v01 = new Vector2D(v0,v1);
    Vector2D v0v = new Vector2D(v0,v);
    if (Vector2D.cross_product(v01,v0v)<=0)
      return true;
    else return false;
    }

  /**
   * Vertex i is the one shared by edges i-1 and i; for i=0 that is the common vertex of edges[2]
   * and edges[0].
   */
  public Vertex get_vertex(int i)
    {
    i = Util.mod(i, edges.length);
    return edges(i-1).get_common_vertex(edges(i));
    }
  public Vertex2D get_center()
    {
    Vector2D sum = Vector2D.add(get_vertex(0), get_vertex(1), get_vertex(2));
    return new Vertex2D(sum.x/3, sum.y/3);
    }

  /**
   * Finds the minimum and maximum coordinates over the three vertices, then passes the minimum
   * corner with the extents x1-x0 and y1-y0.
   */
  public void set_bbox()
    {
    double x0 = Double.MAX_VALUE;
    double y0 = Double.MAX_VALUE;
    double x1 = -Double.MAX_VALUE;
    double y1 = -Double.MAX_VALUE;
    for (int i=0; i<3; i++)
      {
      Vertex2D v = get_vertex(i);
      if (x0 > v.x) x0 = v.x;
      if (y0 > v.y) y0 = v.y;
      if (x1 < v.x) x1 = v.x;
      if (y1 < v.y) y1 = v.y;
      }
    bbox = new Rectangle2D(x0,y0,x1-x0,y1-y0);
    }


  public String toString()
    {
    return " {"+get_vertex(0)+" "+get_vertex(1)+" "+get_vertex(2)+"}";
    }
  /**
   * True if any edge of one face shares a vertex with any edge of the other, so faces that touch
   * only at a corner count as connected.
   */
  public boolean is_connected_to(Face face)
    {
    for (int i=0; i<3; i++)
      for (int j=0; j<3; j++)
	if (edges[i].is_connected_to(face.edges[j]))
	  return true;
    return false;
    }

  public Vector get_vertices()
    {
    Vector vertices = new Vector();
    for (int i=0; i<3; i++)
      {
      Edge edge0 = edges(i-1);
      Edge edge1 = edges(i);
      Vertex vertex = edge0.get_common_vertex(edge1);
      vertices.addElement(vertex);
      }
    return vertices;
    }
  /**
   * Returns -1 when vertex is not one of the face's three vertices.
   */
  public int get_vertex_index(Vertex vertex)
    {
    Vector vertices = get_vertices();
    for (int i=0; i<vertices.size(); i++)
      {
      if (vertices.elementAt(i)==vertex)
	return i;
      }
    return -1;
    }
  public int get_edge_index(Edge edge)
    {
    for (int i=0; i<edges.length; i++)
      {
      if (edges[i]==edge)
	return i;
      }
    return -1;
    }

  public int index;
  }
