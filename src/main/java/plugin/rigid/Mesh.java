/*
 * Builds and edits a triangle mesh from a stroke of points. construct_mesh turns the index lists
 * from Delaunay.triangulate into shared Vertex, Edge and Face objects and then hands the mesh to
 * Skin.refine. Edits such as edge flips, face splits and cascading removals change the vertices,
 * edges and faces vectors directly, and set_parameters then renumbers every index field to match
 * vector positions. create_mesh flattens the result into plain coordinate and index arrays, which
 * relies on those index fields being current.
 */
package plugin.rigid;

import board.Edge2D;
import board.Vertex2D;

import java.util.ArrayList;
import java.util.Vector;

public class Mesh {
	public Vector vertices;
	public Vector edges;
	public Vector faces;
	public double unit_length;
	public Vector original_stroke;

	/**
	 * Removal cascades: any edge left with neither face is removed, and remove(Edge) in turn drops
	 * endpoints left with no edges.
	 */
	public void remove(Face face)
	{
		faces.removeElement(face);
		face.disposed = true;
		for(int i = 0; i < face.edges.length; i++)
		{
			Edge edge = face.edges[i];
			edge.remove_face(face);
			if(edge.left_face == null && edge.right_face == null)
			{
				remove(edge);
			}
		}
	}
	public Mesh(Vector stroke, double unit_length) {
		vertices = new Vector();
		edges = new Vector();
		faces = new Vector();
		
		this.unit_length = unit_length;
		construct_mesh(stroke);
	}
	public void check_edges()
	{
		for(int i = 0; i < edges.size(); i++)
		{
			Edge edge = (Edge)edges.elementAt(i);
			// Any edge lacking a face on either side is reported, so edges on the outline print
			// too; nothing is repaired.
			if (edge.left_face == null || edge.right_face == null)
			{
				System.out.println("edge does not have two polygons");
			}
		}
	}
	public void construct_mesh(Vector stroke) {
		// Stroke vertices are created first and in stroke order, because the int pairs from
		// Delaunay.triangulate index into vertices and the face triples index into edges by
		// position.
		original_stroke = stroke;
		Vector[] result = Delaunay.triangulate(stroke);
		Vector _edges = result[0];
		Vector _faces = result[1];

		for (int i = 0; i < stroke.size(); i++) {
			Vertex2D v = (Vertex2D) stroke.elementAt(i);
			Vertex vertex = new Vertex(v.x, v.y);
			// Every stroke point becomes a fixed vertex.
			vertex.fixed = true;
			vertices.addElement(vertex);
		}
		for (int i = 0; i < _edges.size(); i++) {
			int[] _edge = (int[]) _edges.elementAt(i);
			edges.addElement(new Edge((Vertex) vertices
					.elementAt(_edge[0]), (Vertex) vertices
					.elementAt(_edge[1])));
		}
		for (int i = 0; i < _faces.size(); i++) {
			int[] _face = (int[]) _faces.elementAt(i);
			faces.addElement(new Face((Edge) edges.elementAt(_face[0]),
					(Edge) edges.elementAt(_face[1]),
					(Edge) edges.elementAt(_face[2])));
		}
		Skin.refine(this);
	}
	public void set_parameters() {
		set_indices();
	}

	public void add(Vertex vertex) {
		vertices.addElement(vertex);
		vertex.index = vertices.size() - 1;
	}

	public void add(Edge edge) {
		edges.addElement(edge);
		edge.index = edges.size() - 1;
	}

	public void add(Face face) {
		faces.addElement(face);
		face.index = faces.size() - 1;
	}

	/**
	 * Picks whichever is nearer to v: an edge, by distance to its segment, or a face, by distance
	 * to its center. A nearest edge is flipped; a nearest face is split at its center.
	 */
	public void swap_or_split(Vertex2D v) {
		double min = Double.MAX_VALUE;
		Object closest = null;
		for (int i = 0; i < edges.size(); i++) {
			Edge edge = (Edge) edges.elementAt(i);
			double d = new Edge2D(edge.start, edge.end).distance(v);
			if (d < min) {
				min = d;
				closest = edge;
			}
		}
		for (int i = 0; i < faces.size(); i++) {
			Face face = (Face) faces.elementAt(i);
			double d = Vertex2D.distance(face.get_center(), v);
			// Strict comparison means a face only wins when strictly nearer, so a tie keeps the
			// edge.
			if (d < min) {
				min = d;
				closest = face;
			}
		}
		
		
		if (closest instanceof Edge)
			swap_edge((Edge) closest);
		else
			insert_vertex((Face) closest);
	}

	public Edge edges(int i) {
		return (Edge) edges.elementAt(i);
	}

	public void swap_edge(Vertex2D v) {
		double min = Double.MAX_VALUE;
		Edge closest = null;
		for (int i = 0; i < edges.size(); i++) {
			Edge edge = (Edge) edges.elementAt(i);
			double d = new Edge2D(edge.start, edge.end).distance(v);
			if (d < min) {
				min = d;
				closest = edge;
			}
		}
		swap_edge(closest);

	}

	public void swap_edge(Edge edge) {
		// Flipping needs the two triangles on both sides of the edge.
		if (edge.left_face == null || edge.right_face == null) return; // an outline edge has one face
		// The old edge still holds its face references after leaving the vectors, so the opposite
		// vertices can be read afterwards.
		faces.removeElement(edge.left_face);
		faces.removeElement(edge.right_face);
		edges.removeElement(edge);
		
		Vertex left_v = edge.left_face.get_opposite_vertex(edge);
		Vertex right_v = edge.right_face.get_opposite_vertex(edge);
		// The new edge joins the two vertices opposite the old edge, turning the quad's diagonal
		// the other way.
		Edge new_edge = new Edge(left_v, right_v);
		edges.addElement(new_edge);
		
		// One new triangle takes the old start corner and the other the old end corner, each built
		// from the new edge and the two edges that get_common_edge returns for that corner.
		Face start_face = new Face(new_edge,left_v.get_common_edge(edge.start),right_v.get_common_edge(edge.start));
		Face end_face = new Face(new_edge,right_v.get_common_edge(edge.end),left_v.get_common_edge(edge.end));
		faces.addElement(start_face);
		faces.addElement(end_face);
		// New elements were appended, so every index is renumbered.
		set_parameters();
	}

	public Vertex pick_vertex(Vertex2D p) {
		Vertex closest = null;
		double min = Double.MAX_VALUE;
		for (int i = 0; i < vertices.size(); i++) {
			Vertex v = (Vertex) vertices.elementAt(i);
			double d = Vertex2D.distance(v, p);
			if (d < min) {
				min = d;
				closest = v;
			}
		}
		return closest;
	}

	/**
	 * Only the first face whose contains test passes is split; a point inside no face changes
	 * nothing.
	 */
	public void insert_vertex(Vertex2D v) {
		for (int i = 0; i < faces.size(); i++) {
			Face face = (Face) faces.elementAt(i);
			if (face.contains(v)) {
				insert_vertex(face);
				return;
			}
		}
	}

	/**
	 * Splits the face into three triangles meeting at its center, each keeping one original edge.
	 */
	public void insert_vertex(Face face) {
		Vertex center = new Vertex(face.get_center());
		vertices.addElement(center);
		Edge edge0 = face.edges[0];
		Edge edge1 = face.edges[1];
		Edge edge2 = face.edges[2];
		// Each corner is the vertex shared by two consecutive edges.
		Vertex v01 = edge0.get_common_vertex(edge1);
		Vertex v12 = edge1.get_common_vertex(edge2);
		Vertex v20 = edge2.get_common_vertex(edge0);
		
		Edge edge01 = new Edge(center, v01);
		Edge edge12 = new Edge(center, v12);
		Edge edge20 = new Edge(center, v20);
		
		edges.addElement(edge01);
		edges.addElement(edge12);
		edges.addElement(edge20);
		
		// face0 is center, v20, v01, bounded by the two spokes and edge0 between them; the other
		// two follow the same pattern.
		Face face0 = new Face(edge20, edge0, edge01);
		Face face1 = new Face(edge01, edge1, edge12);
		Face face2 = new Face(edge12, edge2, edge20);
		
		faces.removeElement(face);
		
		faces.addElement(face0);
		faces.addElement(face1);
		faces.addElement(face2);
		
		set_parameters();
	}

	public Vertex vertices(int i) {
		return (Vertex) vertices.elementAt(i);
	}

	public Face faces(int i) {
		return (Face) faces.elementAt(i);
	}
	/**
	 * Makes each index equal its element's position, which arrays indexed by .index elsewhere rely
	 * on.
	 */
	public void set_indices()
	{
		for(int i = 0; i < vertices.size(); i++)
			((Vertex)vertices.elementAt(i)).index = i;
		for(int i = 0; i < edges.size(); i++)
			((Edge)edges.elementAt(i)).index = i;
		for(int i = 0; i < faces.size(); i++)
			((Face)faces.elementAt(i)).index = i;
	}
	public void set_weight(Vertex2D v)
	{
		// Every face containing v gets the weight, not just the first.
		for(int i = 0; i < faces.size(); i++)
		{
			Face face = (Face)faces.elementAt(i);
			if(face.contains(v))
			{
				face.weight = WeightPaint.NEW_WEIGHT;
				System.out.println("set weight " + face.index);
			}
		}
	}
	/**
	 * Returns a three-element list: vertex coordinates as {x, y}, edges as start and end index
	 * pairs, and faces as index triples.
	 */
	public static ArrayList create_mesh(Vector stroke, double unit_length) {
		Mesh mesh = new Mesh(stroke, unit_length);
		ArrayList verts = new ArrayList();
		ArrayList edges = new ArrayList();
		ArrayList faces = new ArrayList();
		for (int i = 0; i < mesh.vertices.size(); i++) {
			Vertex v = mesh.vertices(i);
			double[] _v = { v.x, v.y };
			verts.add(_v);
		}
		for (int i = 0; i < mesh.edges.size(); i++) {
			Edge edge = mesh.edges(i);
			int[] _edge = { edge.start.index, edge.end.index };
			edges.add(_edge);
		}
		for (int i = 0; i < mesh.faces.size(); i++) {
			Face face = mesh.faces(i);
			// Vertices are written in the order 0, 2, 1, reversing each face's vertex order.
			int[] _face = { face.get_vertex(0).index, face.get_vertex(2).index,
					face.get_vertex(1).index };
			faces.add(_face);
		}
		
		ArrayList result = new ArrayList();
		result.add(verts);
		result.add(edges);
		result.add(faces);
		return result;
	}

	public void remove(Vertex vertex) {
		vertices.removeElement(vertex);
	}

	/**
	 * Marks the edge disposed and detaches it from both endpoints, removing an endpoint once it
	 * has no edges left.
	 */
	public void remove(Edge edge) {
		edges.removeElement(edge);
		edge.disposed = true;
		edge.start.remove_edge(edge);
		if(edge.start.edges.size() == 0)
			remove(edge.start);
		edge.end.remove_edge(edge);
		if(edge.end.edges.size() == 0)
			remove(edge.end);
	}
}
