/*
 * Marks faces under a mouse stroke with a high weight. start_painting must run first: it sets the
 * previous point and weights the face under the press. Each painting call tests the segment from
 * the previous point against every edge and weights the faces on both sides of each edge it
 * crosses. If nothing was hit, finish_painting resets every face to weight 1.
 */
package plugin.rigid;

import board.Edge2D;
import board.Vertex2D;
import board.View;

public class WeightPaint{
	static double NEW_WEIGHT = 10000;

	View view;
	Mesh mesh;

	Vertex2D prev_v;
	boolean nothing_happend;

	public WeightPaint(View view, Mesh mesh){
		this.view = view;
		this.mesh = mesh;
	}

	public void finish_painting(){
		if (nothing_happend){
			for (int i=0; i<mesh.faces.size(); i++){
				Face face = (Face)mesh.faces.elementAt(i);
				face.weight = 1.0;
			}
			return;
		}
	}

	public void painting(Vertex2D v){
		v = view.mouse_coords_to_world_coords(v);
		Edge2D paint_edge = new Edge2D(this.prev_v, v);
		prev_v = v;

		for (int i=0; i<mesh.edges.size(); i++){
			Edge edge = (Edge)mesh.edges.elementAt(i);
			if (Edge2D.cross(new Edge2D(edge.start, edge.end), paint_edge)){
				if (edge.left_face !=null){
					edge.left_face.weight = NEW_WEIGHT;
				}
				if (edge.right_face !=null){
					edge.right_face.weight = NEW_WEIGHT;
				}
				nothing_happend = false;
			}
		}
	}

	public void start_painting(Vertex2D v){
		v = view.mouse_coords_to_world_coords(v);
		prev_v = v;
		nothing_happend = true;
		for (int i=0; i<mesh.faces.size(); i++){
			Face face = (Face)mesh.faces.elementAt(i);
			if (face.contains(v)){
				face.weight = NEW_WEIGHT;
				nothing_happend = false;
				break;
			}
		}
	}
}
