/*
 * Draws every vertex in the shared static list as a red outline circle of radius 10 in screen
 * coordinates.
 */
package board;

import java.util.Vector;

import net.java.games.jogl.GL;

public class Debug {
	public static Vector vertices = new Vector();

	public static void display(GL gl, View view)
	{
		gl.glColor3d(255, 0, 0);
		for (int i = 0; i < vertices.size(); i++) {
			Vertex2D v = (Vertex2D) vertices.elementAt(i);
			Vertex2D p = view.world_coords_to_screen_coords(v);
			new Circle2D(p, 10).display(gl);
		}
	}
}
