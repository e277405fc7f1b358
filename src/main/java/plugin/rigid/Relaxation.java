/*
 * Pulls mesh vertices toward positions that keep each triangle's shape. init_placements records
 * every face's vertices, their angles around the face center and their coordinates in a frame
 * aligned with vertex 0. get_target_positions re-fits that frame to the current positions, places
 * the stored shape in it and averages the placements each vertex gets from its faces; relax then
 * warps the chosen vertices there. init separately records original edge lengths and per-face
 * edge-relative coordinates, which only the alternative targets _get_target_position and
 * __get_target_position and the get_w and get_original_length lookups read, so it must run before
 * any of them.
 */
package plugin.rigid;

import board.Vector2D;

import java.util.Vector;

public class Relaxation {
	Mesh mesh;
	double[] angle1;
	double[] angle2;
	Vector2D[][] coords;
	Vertex[][] face_vertex;
	public Vector2D[] get_target_positions()
	{
		Vector2D[] target = new Vector2D[mesh.vertices.size()];
		for(int i = 0; i < mesh.vertices.size(); i++)
			target[i] = new Vector2D();
		int[] weight = new int[mesh.vertices.size()];
		for(int i  = 0; i < mesh.faces.size(); i++ )
		{
			Face face = (Face)mesh.faces.elementAt(i);
			Vertex v0 = face_vertex[i][0];
			Vertex v1 = face_vertex[i][1];
			Vertex v2 = face_vertex[i][2];
			// The current centroid of the three vertices anchors the fitted frame.
			Vector2D center = Vector2D.multiply(Vector2D.add(v0, v1, v2), 1 / 3.0);
			Vector2D vec0 = new Vector2D(center, v0);
			Vector2D vec1 = new Vector2D(center, v1);
			// Rotating the current v1 and v2 offsets by their stored angles lets all three offsets
			// be summed into one direction for the face's local x axis.
			vec1 = Vector2D.rotate(vec1, angle1[i]);
			Vector2D vec2 = new Vector2D(center, v2);
			vec2 = Vector2D.rotate(vec2, angle2[i]);
			Vector2D vec_x = Vector2D.add(vec0, vec1, vec2);
			
			vec_x = Vector2D.normalize(vec_x);
			Vector2D vec_y = Vector2D.rotate90(vec_x);
			Vector2D v0_target = Vector2D.add(center, Vector2D.multiply(vec_x, coords[i][0].x), Vector2D
					.multiply(vec_y, coords[i][0].y));
			Vector2D v1_target = Vector2D.add(center, Vector2D.multiply(vec_x, coords[i][1].x), Vector2D
					.multiply(vec_y, coords[i][1].y));
			Vector2D v2_target = Vector2D.add(center, Vector2D.multiply(vec_x, coords[i][2].x), Vector2D
					.multiply(vec_y, coords[i][2].y));
			// Targets are indexed by vertex index, so indices must match positions in
			// mesh.vertices.
			target[v0.index].add(v0_target);
			target[v1.index].add(v1_target);
			target[v2.index].add(v2_target);
			weight[v0.index]++;
			weight[v1.index]++;
			weight[v2.index]++;
		}
		for(int i = 0; i < mesh.vertices.size(); i++)
		{
			// Averages over contributing faces; a vertex in no face has weight 0, so 1.0 / 0 gives
			// an infinite factor.
			target[i] = Vector2D.multiply(target[i], 1.0 / weight[i]);
		}
		return target;
	}
	public void init_placements()
	{
		angle1 = new double[mesh.faces.size()];
		angle2 = new double[mesh.faces.size()];
		coords = new Vector2D[mesh.faces.size()][3];
		face_vertex = new Vertex[mesh.faces.size()][3];
		for(int i  = 0; i < mesh.faces.size(); i++)
		{
			Face face = (Face)mesh.faces.elementAt(i);
			Vector2D center = face.get_center();
			Vertex v0 =face.get_vertex(0);
			Vertex v1 =face.get_vertex(1);
			Vertex v2 =face.get_vertex(2);
			face_vertex[i][0] = v0;
			face_vertex[i][1] = v1;
			face_vertex[i][2] = v2;
			Vector2D vec0 = new Vector2D(center, v0);
			Vector2D vec1 = new Vector2D(center, v1);
			// Stored angle of each offset relative to vec0, undone in get_target_positions.
			angle1[i] = Vector2D.get_angle_360(vec1, vec0);
			Vector2D vec2 = new Vector2D(center, v2);
			angle2[i] = Vector2D.get_angle_360(vec2, vec0);
			Vector2D vec_x = new Vector2D(vec0);
			vec_x = Vector2D.normalize(vec_x);
			Vector2D vec_y = Vector2D.rotate90(vec_x);
			// With vec_x along vec0, coords[i][0] has x equal to vec0's length.
			coords[i][0] = new Vector2D(Vector2D.dot_product(vec_x, vec0), Vector2D.dot_product(vec_y, vec0));
			coords[i][1] = new Vector2D(Vector2D.dot_product(vec_x, vec1), Vector2D.dot_product(vec_y, vec1));
			coords[i][2] = new Vector2D(Vector2D.dot_product(vec_x, vec2), Vector2D.dot_product(vec_y, vec2));
			
		}
	}
	public Vector2D _get_target_position(Vertex v)
	{
		Vector2D sum = new Vector2D();
		
		for (int i = 0; i < v.edges.size(); i++) {
			Edge edge = (Edge) v.edges.elementAt(i);
			Vertex u = edge.get_opposite_vertex(v);
			Vector2D vec = new Vector2D(v,u);
			vec = Vector2D.normalize(vec);
			// Positive when the edge is longer than at init, pulling v toward u; negative pushes
			// it away. Example: original 10, now 12, excess 2.
			double excess =edge.length() - get_original_length(edge); 
			vec = Vector2D.multiply(vec, excess);
			sum = Vector2D.add(sum,vec);
		}
		
		// Damps the step: the example's 2 units of excess move v 0.4 toward u.
		sum = Vector2D.multiply(sum, 0.2);
		return Vector2D.add(v,sum);
		
	}
	public Vector2D __get_target_position(Vertex v)
	{
		Vector faces = v.get_faces();
		Vector2D sum = new Vector2D();
		double total_w = 0;
		for(int i = 0; i < faces.size(); i++)
		{
			Face face = (Face)faces.elementAt(i);
			Edge edge = face.get_opposite_edge(v);
			Vector2D vec_x = new Vector2D(edge.start, edge.end);
			Vector2D vec_y = Vector2D.rotate90(vec_x);
					
			// Stretch factor of the opposite edge; dividing w.y by it keeps v's perpendicular
			// distance from that edge at its original value while its position along the edge
			// scales with the edge.
			double ratio = edge.length() / get_original_length(edge);
			Vector2D w = new Vector2D(get_w(face,v));
			w.y /= ratio;
			Vector2D target =Vector2D.add(edge.start, Vector2D.multiply(vec_x ,w.x), Vector2D.multiply(vec_y ,w.y));
			Vector2D vec = new Vector2D(v,target);
			sum = Vector2D.add(sum, vec);
		}
		sum = Vector2D.multiply(sum, 0.2);
		return Vector2D.add(v,sum);
	}
	Vector2D[][] ws;
	double[] original_edge_length;
	public Relaxation(Mesh mesh)
	{
		this.mesh = mesh;
		init_placements();
	}
	Vector2D get_w(Face face, Vertex v)
	{
		int i = face.get_vertex_index(v);
		return ws[face.index][i];
	}
	double get_original_length(Edge edge)
	{
		return original_edge_length[edge.index];
	}
	/**
	 * Targets are computed for all vertices but only the listed ones move.
	 */
	public void relax(Vector vertices)
	{
		Vector2D[] target = get_target_positions();
		for(int i = 0; i < vertices.size(); i++)
		{
			Vertex v = (Vertex)vertices.elementAt(i);
			v.warp(target[v.index]);
		}
	}
	public void init()
	{
		ws = new Vector2D[mesh.faces.size()][3];
		original_edge_length = new double[mesh.edges.size()];
		for(int i = 0; i < mesh.edges.size(); i++)
		{
			Edge edge = (Edge)mesh.edges.elementAt(i);
			original_edge_length[i] = edge.length();
		}
		for(int i  = 0; i < mesh.faces.size(); i++)
		{
			Face face = (Face)mesh.faces.elementAt(i);
			for(int j = 0; j < 3; j++)
			{
				// position of each vertex relative to its opposite edge, in edge-length units
				Vertex v = face.get_vertex(j);
				Edge edge = face.get_opposite_edge(v);
				Vector2D vec = new Vector2D(edge.start, v);
				Vector2D vec_x = new Vector2D(edge.start, edge.end);
				Vector2D vec_y = Vector2D.rotate90(vec_x);
				double length = vec_x.length();
				// Example: start (0,0), end (4,0), v (1,2) gives length 4, wx = 4 / 16 = 0.25, and
				// a wy of magnitude 8 / 16 = 0.5.
				double wx =  Vector2D.dot_product(vec_x, vec) / (length * length);
				double wy = Vector2D.dot_product(vec_y, vec) / (length * length);
				ws[i][j] = new Vector2D(wx,wy);
			}
		}
	}
}
