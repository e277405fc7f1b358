/*
 * Mesh vertex that records its incident edges, from which its neighbours, its faces and the ring
 * of edges facing it are derived on demand; vertices with fixed set are left in place by drift.
 */
package plugin.rigid;

import board.Vector2D;
import board.Vertex2D;

import java.util.Vector;

public class Vertex extends Vertex2D {
	Vector edges = new Vector();
	public int index;
	boolean fixed = false;  // fixed point, no drift.
	public float[] textureCoords = new float[2];

	public Vertex(){}

	public Vertex(double x, double y){
		super(x, y);
	}

	public Vertex(Vertex2D v){
		super(v.x, v.y);
	}

	public Vertex(Vertex v){
		super(v.x, v.y);
	}

	public Vector get_surrounding_vertices(){
		Vector vertices = new Vector();
		for (int i=0; i< edges.size(); i++){
			Edge edge = (Edge)edges.elementAt(i);
			vertices.addElement(edge.get_opposite_vertex(this));
		}
		return vertices;
	}

	/**
	 * For each adjacent face, gives the face's edge opposite this vertex.
	 */
	public Vector get_surrounding_edges(){
		Vector surrounding_edges = new Vector();
		Vector faces = get_faces();
		for (int i=0; i<faces.size(); i++){
			Face face = (Face)faces.elementAt(i);
			surrounding_edges.addElement(face.get_opposite_edge(this));
		}
		return surrounding_edges;
	}

	public void remove_edge(Edge edge){
		edges.removeElement(edge);
	}

	/**
	 * Collects faces from both sides of each incident edge, each face once; a null side is
	 * skipped.
	 */
	public Vector get_faces(){
		Vector faces = new Vector();
		for (int i=0; i<edges.size(); i++){
			Edge edge = (Edge)edges.elementAt(i);
			if (edge.left_face!=null && !faces.contains(edge.left_face)){
				faces.addElement(edge.left_face);
			}
			if (edge.right_face!=null && !faces.contains(edge.right_face)){
				faces.addElement(edge.right_face);
			}
		}
		return faces;
	}

	/**
	 * Returns the first incident edge that also contains v, or null if the two vertices are not
	 * joined.
	 */
	public Edge get_common_edge(Vertex v){
		for (int i=0; i<edges.size(); i++){
			Edge edge = (Edge)edges.elementAt(i);
			if (edge.contains(v)){
				return edge;
			}
		}
		return null;
	}

	public void move_relative(Vector2D vec){
		x += vec.x;
		y += vec.y;
	}

	/**
	 * Coordinates are cut to whole numbers.
	 */
	public String toString(){
		return "(" + (int)x + ", " + (int)y + ")";
	}

}
