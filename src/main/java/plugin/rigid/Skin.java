/*
 * Improves a triangle mesh toward edges near the mesh's unit length. Each connectivity pass walks
 * a list of edges and tries a swap, then a split, then a collapse on each live edge, as decided by
 * length, angle and valence tests. Every edge it creates goes onto the same list, so those edges
 * are tested later in the same pass. Drift then moves each non-fixed vertex toward a weighted
 * centroid of its neighbourhood. The static mesh is set by refine_mesh_connectivity and read by
 * every test and edit, so that call must come first.
 */
package plugin.rigid;

import board.Util;
import board.Vector2D;

import java.util.Enumeration;
import java.util.Vector;

public class Skin{

	static Mesh mesh;

	/**
	 * Copies the face with each edge that has an entry in the replacement list swapped for its new
	 * edge; other edges are kept as they are.
	 */
	private static Face replaced_face(Face face, Vector edge_replace_list){		
		Vector edges = new Vector();
		for (int i=0; i < face.edges.length; i++){
			Edge edge = face.edges(i);
			edges.addElement(get_corresponding_edge(edge, edge_replace_list));
		}
		return new Face(edges);
	}

	/**
	 * Boundary edges are never split. Edges under 1.25 unit lengths are kept and those over 1.5
	 * are split; in between, a split needs both opposite vertices to have fewer than 6 edges. With
	 * unit 10 and length 13, opposite valences 5 and 5 split, but 6 and 5 do not.
	 */
	public static boolean split_valence_test(Edge edge){
		if (edge.left_face==null || edge.right_face==null){ return false; }
		double target_length = mesh.unit_length;
		if (edge.length() < target_length * 1.25){ return false; }
		if (edge.length() > target_length * 1.5){ return true; }
		int v0_edges = 0;
		int v1_edges = 0;
		if (edge.left_face  != null){ v0_edges = edge.left_face.get_opposite_vertex(edge).edges.size(); }
		if (edge.right_face != null){ v1_edges = edge.right_face.get_opposite_vertex(edge).edges.size(); }
		if (v0_edges < 6 && v1_edges < 6){ return true; }
		return false;
	}

	/**
	 * Snapshots the non-null edges, then visits them in order; edits append their new edges to
	 * this same vector, so the loop also reaches them. Edges whose disposed flag is set are
	 * skipped. The edits are capped at four times the snapshot size, which bounds how far the list
	 * can grow. Returns the number of edits.
	 */
	public static int refine_mesh_connectivity(Mesh target){
		mesh = target;
		int count=0;
		Vector edges = new Vector();
		for (int i=0; i < mesh.edges.size(); i++){
			if (mesh.edges(i)!=null){
				edges.addElement(mesh.edges(i));
			} 
		}
		Vector dirty_edges = new Vector();


		int max_count = edges.size() * 4;
		for (int i=0; i < edges.size(); i++){
			Edge edge = (Edge)edges.elementAt(i);
			if (edge.disposed){ continue; }

			if (swap_valence_test(edge)) {
				swap_edge(edge, edges);
				count++;
			} else if (split_valence_test(edge)) {
				split_edge(edge, edges);
				count++;
			} else if (collapse_valence_test(edge)){
				collapse_edge(edge, edges);
				count++;
			}
			if (count >= max_count){ break; }
		}
		return count;
	}

	/**
	 * The two halves go into the mesh and onto the visit list, then each existing adjacent face is
	 * cut in two; the right face receives the halves in the opposite order.
	 */
	private static void split_edge(Edge edge, Vector dirty_edges){
		Vertex mid_vertex = edge.mid_vertex();
		Edge edge0 = new Edge(edge.start, mid_vertex);
		Edge edge1 = new Edge(mid_vertex,  edge.end);
		mesh.add(mid_vertex);
		mesh.add(edge0);
		mesh.add(edge1);
		dirty_edges.addElement(edge0);
		dirty_edges.addElement(edge1);

		if (edge.left_face  != null){
			split_edge_sub(edge.left_face, edge, edge0, edge1, mid_vertex, dirty_edges);
		}
		if (edge.right_face != null){
			split_edge_sub(edge.right_face, edge, edge1, edge0, mid_vertex, dirty_edges);
		}
	}

	/**
	 * Edges with a fixed end, or longer than 0.75 unit lengths, are never collapsed.
	 */
	public static boolean collapse_valence_test(Edge edge){
		if (edge.start.fixed || edge.end.fixed) { return false; }
		double target_length = mesh.unit_length;

		if (edge.length() > target_length * 0.75){ return false; }

		Vertex v0 = null;
		Vertex v1 = null;
		if (edge.left_face  != null){ v0 = edge.left_face.get_opposite_vertex(edge); }
		if (edge.right_face != null){ v1 = edge.right_face.get_opposite_vertex(edge); }
		// Collects each endpoint's neighbours other than the opposite vertices and the other
		// endpoint; a shared or already joined pair would give duplicate edges after the merge, so
		// the collapse is refused.
		Vector around_start = new Vector();
		for (Enumeration e=edge.start.get_surrounding_vertices().elements(); e.hasMoreElements();){
			Vertex p = (Vertex)e.nextElement();
			if (p != v0 && p != v1 && p != edge.end){
				around_start.addElement(p);
			}
		}

		Vector around_end = new Vector();
		for (Enumeration e=edge.end.get_surrounding_vertices().elements(); e.hasMoreElements();){
			Vertex p = (Vertex)e.nextElement();
			if (p != v0 && p != v1 && p != edge.start){
				around_end.addElement(p);
			}
		}

		for (int i=0; i < around_start.size(); i++){
			Vertex p = (Vertex)around_start.elementAt(i);
			for (int j=0; j<around_end.size(); j++){
				Vertex q = (Vertex)around_end.elementAt(j);
				if (p==q || p.get_common_edge(q) != null){    // No duplexed edge
					return false;
				}
			}
		}
		// Below half a unit length, valence is not considered.
		if (edge.length() < target_length * 0.5){ return true; }

		// Compares the total distance from valence 6 before and after: each opposite vertex loses
		// an edge, and the merged vertex keeps start+end-4 edges. For example, opposite vertices 7
		// and 7 with endpoints 3 and 3 score 8 before and 4 after, so the collapse goes ahead; no
		// strict gain means no collapse.
		int v0_edges = 0;
		int v1_edges = 0;
		if (v0 != null){ v0_edges = v0.edges.size(); }
		if (v1 != null){ v1_edges = v1.edges.size(); }
		int before = Math.abs(v0_edges-6) + Math.abs(v1_edges-6) + Math.abs(edge.start.edges.size()-6) + Math.abs(edge.end.edges.size()-6);
		int after = Math.abs(v0_edges-7) + Math.abs(v1_edges-7) + Math.abs((edge.start.edges.size() + edge.end.edges.size() - 4)-6);
		if (after >= before){ return false; }

		return true;
	}

	/**
	 * Only interior edges whose opposite vertices are not yet joined qualify, and all four angles
	 * at the edge's endpoints must be under 90 degrees.
	 */
	private static boolean swap_valence_test(Edge edge){
		if (edge.left_face == null|| edge.right_face == null){ return false; }
		Vertex v0 = edge.left_face.get_opposite_vertex(edge);
		Vertex v1 = edge.right_face.get_opposite_vertex(edge);

		if (v0.get_common_edge(v1)!=null) { return false; }

		if (get_angle(v0, edge.start, edge.end) >= Math.PI/2.0 ) { return false; }
		if (get_angle(v0, edge.end,  edge.start) >= Math.PI/2.0) { return false; }

		if (get_angle(v1, edge.start, edge.end) >= Math.PI/2.0) { return false; }
		if (get_angle(v1, edge.end,  edge.start) >= Math.PI/2.0) { return false; }

		// Smallest angle now against smallest angle at the new diagonal's ends: a gain of over 25%
		// swaps, a loss of over 20% refuses, and anything in between goes to the valence score.
		double current_min_angle = min(get_angle(v0, edge.start, edge.end), get_angle(v0, edge.end, edge.start), get_angle(v1, edge.start, edge.end), get_angle(v1, edge.end, edge.start));
		double target_min_angle  = min(get_angle(v0, v1,  edge.end),  get_angle(v0, v1, edge.start), get_angle(v1, v0, edge.end),  get_angle(v1, v0, edge.start));
		if (target_min_angle > current_min_angle * 1.25){ return true;  }
		if (target_min_angle < current_min_angle * 0.8){ return false; }

		// After the swap the opposite vertices gain an edge and the endpoints lose one; for
		// example, endpoints 7 and 7 with opposite vertices 5 and 5 score 4 before and 0 after.
		int before = Math.abs(v0.edges.size()-6) + Math.abs(v1.edges.size()-6) + Math.abs(edge.start.edges.size()-6) + Math.abs(edge.end.edges.size()-6);
		int after  = Math.abs(v0.edges.size()-5) + Math.abs(v1.edges.size()-5) + Math.abs(edge.start.edges.size()-7) + Math.abs(edge.end.edges.size()-7);
		if (after >= before) { return false; }

		return true;
	}

	/**
	 * Joins the face's vertex at n+2 to the midpoint; each new face takes one of the face's edges
	 * at n+1 and n+2, the new edge and one half. The new faces are added before the old face is
	 * removed.
	 */
	private static void split_edge_sub(Face old_face, Edge edge, Edge edge0, Edge edge1, Vertex mid_vertex, Vector dirty_edges) {
		int n = old_face.get_edge_index(edge);
		Edge mid_edge = new Edge (old_face.get_vertex(n+2), mid_vertex);
		Face new_face0 = new Face (old_face.edges(n+1), mid_edge, edge1 );
		Face new_face1 = new Face (old_face.edges(n+2), edge0 , mid_edge);
		mesh.add(mid_edge);
		mesh.add(new_face0);
		mesh.add(new_face1);
		mesh.remove(old_face);

		dirty_edges.addElement(mid_edge);
	}

	/**
	 * Merges into the fixed end if there is one, otherwise into a new midpoint vertex.
	 */
	private static void collapse_edge(Edge short_edge, Vector dirty_edges){
		if (short_edge.start.fixed){
			remove_a_short_edge(short_edge, short_edge.end, short_edge.start, dirty_edges);
		} else if (short_edge.end.fixed){
			remove_a_short_edge(short_edge, short_edge.start, short_edge.end, dirty_edges);
		} else {
			collapse_edge_center(short_edge, dirty_edges);
		}
	}

	/**
	 * Replaces the two triangles on the edge with two triangles on the diagonal v0-v1: one is
	 * built from the edges at start, the other from those at end.
	 */
	private static void swap_edge(Edge edge, Vector dirty_edges) {
		Vertex v0 = edge.left_face.get_opposite_vertex(edge);
		Vertex v1 = edge.right_face.get_opposite_vertex(edge);
		Edge start_v0 = edge.left_face.get_opposite_edge(edge.end);
		Edge end_v0   = edge.left_face.get_opposite_edge(edge.start);
		Edge start_v1 = edge.right_face.get_opposite_edge(edge.end);
		Edge end_v1   = edge.right_face.get_opposite_edge(edge.start);
		Face left_face = edge.left_face;
		Face right_face = edge.right_face;
		Edge new_edge = new Edge(v0, v1);
		Face new_face0 = new Face(start_v1, new_edge, start_v0);
		Face new_face1 = new Face(end_v0, new_edge, end_v1);
		mesh.add(new_edge);
		mesh.add(new_face0);
		mesh.add(new_face1);
		mesh.remove(left_face);
		mesh.remove(right_face);

		dirty_edges.addElement(new_edge);
	}

	/**
	 * Merges deleted_vertex into base_vertex. Mapping base_vertex's own edges to themselves first
	 * lets a link to a shared neighbour reuse base_vertex's edge instead of adding a duplicate.
	 */
	public static void remove_a_short_edge(Edge short_edge, Vertex deleted_vertex, Vertex base_vertex, Vector dirty_edges){
		Face left_face = short_edge.left_face;
		Face right_face = short_edge.right_face;
		Vector deleted_faces = Util.duplicateVector( deleted_vertex.get_faces());
		Vertex new_vertex = base_vertex;

		Vector edge_replace_list = new Vector();
		init_replacement(edge_replace_list, base_vertex);

		for (Enumeration e=deleted_vertex.edges.elements(); e.hasMoreElements();){
			Edge edge  =(Edge)e.nextElement();
			if (edge == short_edge){ continue; }
			Vertex the_other_vertex = edge.get_opposite_vertex(deleted_vertex);
			register_replacement(edge_replace_list, edge, new_vertex, the_other_vertex, dirty_edges);
		}

		// Faces around the deleted vertex are rebuilt on the replacement edges; the two faces on
		// the short edge are only removed.
		for (Enumeration e=deleted_faces.elements(); e.hasMoreElements();){
			Face face = (Face)e.nextElement();
			if (!(face == left_face || face == right_face)){
				mesh.add(replaced_face(face, edge_replace_list));
				mesh.remove(face);
			}
		}
		mesh.remove(left_face);
		mesh.remove(right_face);
	}

	private static double get_angle(Vertex v0, Vertex v1, Vertex v2){
		Vector2D vec0 = new Vector2D(v1, v0);
		Vector2D vec1 = new Vector2D(v1, v2);
		return Vector2D.get_angle_PI(vec0, vec1);
	}

	/**
	 * Vertices move in place one after another, so each later move sees the earlier ones;
	 * set_parameters runs once at the end.
	 */
	public static void drift(Mesh mesh){
		for (int i=0; i<mesh.vertices.size(); i++){
			Vertex v = (Vertex)mesh.vertices.elementAt(i);		
			if (!v.fixed){ drift(mesh, v); }
		}
		mesh.set_parameters();
	}

	/**
	 * If the x of the summed pull is NaN, the vertex stays where it is.
	 */
	public static void drift(Mesh mesh, Vertex v){		
		Vector2D dv = get_vector_to_isosurface(v);
		Vector2D cv = get_vector_to_centroid(v);
		if (Double.isNaN(dv.x)){ System.out.println("dv = Nan"); }
		if (Double.isNaN(cv.x)){ System.out.println("cv = Nan"); }
		Vector2D vec = Vector2D.add(dv, cv);
		if (!Double.isNaN(vec.x)){ v.add(vec); }
	}

	/**
	 * The list starts empty, so start's links to the opposite vertices create new edges and end's
	 * matching links find and reuse them, leaving one link per neighbour.
	 */
	private static void collapse_edge_center(Edge short_edge, Vector dirty_edges){
		Face left_face = short_edge.left_face;
		Face right_face = short_edge.right_face;
		Vector start_faces = Util.duplicateVector(short_edge.start.get_faces());
		Vector end_faces = Util.duplicateVector(short_edge.end.get_faces());
		Vertex new_vertex = short_edge.mid_vertex();
		new_vertex.fixed = short_edge.start.fixed;
		mesh.add(new_vertex);

		Vector edge_replace_list = new Vector();
		for (Enumeration e=short_edge.start.edges.elements(); e.hasMoreElements();){
			Edge edge  =(Edge)e.nextElement();
			if (edge == short_edge){ continue; }
			Vertex the_other_vertex = edge.get_opposite_vertex(short_edge.start);
			register_replacement(edge_replace_list, edge, new_vertex, the_other_vertex, dirty_edges);
		}
		for (Enumeration e=short_edge.end.edges.elements(); e.hasMoreElements();){
			Edge edge  =(Edge)e.nextElement();
			if (edge == short_edge){ continue; }
			Vertex the_other_vertex = edge.get_opposite_vertex(short_edge.end);
			register_replacement(edge_replace_list, edge, new_vertex, the_other_vertex, dirty_edges);
		}

		for (Enumeration e=start_faces.elements(); e.hasMoreElements();){
			Face face = (Face)e.nextElement();
			if (face == left_face || face == right_face){ continue; }
			mesh.add(replaced_face(face, edge_replace_list));
			mesh.remove(face);
		}

		for (Enumeration e=end_faces.elements(); e.hasMoreElements();){
			Face face = (Face)e.nextElement();
			if (face == left_face || face == right_face){ continue; }
			mesh.add(replaced_face(face, edge_replace_list));
			mesh.remove(face);
		}

		if (left_face!=null){ mesh.remove(left_face); }
		if (right_face!=null){ mesh.remove(right_face); }
	}

	/**
	 * The first registered pair wins; an edge with no entry comes back unchanged.
	 */
	private static Edge get_corresponding_edge(Edge edge, Vector edge_replace_list){
		for (Enumeration e=edge_replace_list.elements(); e.hasMoreElements();){
			Object objects[] = (Object[])e.nextElement();
			Edge registered_edge = (Edge)objects[0];
			if (edge == registered_edge){ return (Edge)objects[1]; }
		}
		return edge;
	}

	public static void refine(Mesh mesh){
		for (int i=0; i < 3; i++){
			refine_mesh_connectivity(mesh);
		}
		for (int i=0; i < 5; i++){
			drift(mesh);
		}
		refine_mesh_connectivity(mesh);
		for (int i=0; i < 5; i++){
			drift(mesh);
		}
	}

	/**
	 * Takes the length-weighted mean of the midpoints of the edges facing v in its faces and moves
	 * 30% of the way there. For example, lengths 2 and 2 with midpoints (0,0) and (4,0) give
	 * (2,0), so v at (2,2) gets (0,-0.6). With no faces, the division is by zero.
	 */
	static Vector2D get_vector_to_centroid(Vertex v){
		Vertex center = new Vertex();
		Vector edges = v.get_surrounding_edges();;
		double length = 0.0;
		for (int i=0; i< edges.size(); i++){
			Edge edge = (Edge)edges.elementAt(i);
			double l = edge.length();
			center.add(Vector2D.multiply(edge.mid_vertex(), l));
			length += l;
		}
		center.multiply(1.0/length);
		Vector2D vector = new  Vector2D(v, center);
		double weight = 0.3 ;
		return Vector2D.multiply(vector, weight);
	}

	static Vector2D get_vector_to_isosurface(Vertex v){
		return new Vector2D();
	}

	private static double min(double a, double b, double c, double d){
		return Math.min(Math.min(a,b), Math.min(c,d));
	}

	private static Face replaced_face_special(Face face, Vector edge_replace_list, Edge short_edge){
		// for special case for short_edge
		Vector edges = new Vector();
		for (int i=0; i < face.edges.length; i++){
			Edge edge = face.edges[i];
			if (edge!=short_edge){
				edges.addElement(get_corresponding_edge(edge, edge_replace_list));
			}
		}
		return new Face(edges);
	}

	private static void init_replacement(Vector edge_replace_list, Vertex base_vertex){
		for (Enumeration e=base_vertex.edges.elements(); e.hasMoreElements();){
			Edge edge  =(Edge)e.nextElement();
			Object new_objects[] = {edge, edge};
			edge_replace_list.addElement(new_objects);
		}
	}

	/**
	 * Reuses the new edge of an earlier pair that already joins start and end; otherwise it
	 * creates that edge and adds it to the mesh and the visit list.
	 */
	private static void register_replacement(Vector edge_replace_list, Edge edge, Vertex start, Vertex end, Vector dirty_edges){
		for (Enumeration e=edge_replace_list.elements(); e.hasMoreElements();){
			Object objects[] = (Object[])e.nextElement();
			Edge new_edge = (Edge)objects[1];
			if (new_edge.contains(start) && new_edge.contains(end)){
				Object new_objects[] = {edge, new_edge};
				edge_replace_list.addElement(new_objects);
				return;
			}
		}
		Edge new_edge = new Edge(start, end);
		mesh.add(new_edge);
		Object objects[] = {edge, new_edge};		
		edge_replace_list.addElement(objects);
		dirty_edges.addElement(new_edge);
	}

}
