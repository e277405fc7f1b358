/*
 * Draws a circle at its stored coordinates with OpenGL, either as a filled triangle fan or as an
 * outline; a helper converts a world-space circle to screen space by scaling its radius with the
 * view.
 */
package board;

import net.java.games.jogl.GL;

public class Circle2D{
    public Vertex2D center;
    public double radius;
    public Circle2D(Vertex2D _Center,double _R)
    {
	center = _Center;
	radius = _R;
    }

    public void display_fill(GL gl)
    {
	int i;
	// A radius of half a unit or less degenerates into a one-unit diagonal line.
	if (radius <= 0.5){
	    gl.glBegin(gl.GL_LINES);
	    gl.glVertex3d(center.x-0.5,center.y-0.5,center.depth);
	    gl.glVertex3d(center.x+0.5,center.y+0.5,center.depth);
	    gl.glEnd();
	}else{

	    // About one segment per 10 units of circumference, with a minimum of 8: radius 100 gives
	    // 62, and radius 5 gives 3, which is raised to 8.
	    int count=(int)(2.0*Math.PI*radius/10);
	    if (count<8) count = 8;
	    gl.glBegin(gl.GL_TRIANGLES);
	    double theta=0,theta1;
	    
	    for (i=0; i<count; i++) {
		theta1 = theta;
		theta = 2.0*Math.PI*(i+1)/count;
		
		// Each triangle joins the center to the arc from the previous angle to this one; the last
		// one ends at 2π, closing the disc.
		gl.glVertex3d(center.x,center.y,center.depth);
		gl.glVertex3d(center.x + radius*Math.cos(theta1), center.y+radius*Math.sin(theta1), center.depth);
		gl.glVertex3d(center.x + radius*Math.cos(theta), center.y+radius*Math.sin(theta), center.depth);
	    }
	    gl.glEnd();
	}
    }

    public static void fillOval(GL gl,Vertex2D center,double radius){
	Circle2D c = new Circle2D(center,radius);
	c.display_fill(gl);
	return;
    }
      public static Circle2D world_coords_to_screen_coords(Circle2D circle, View view)
    {
	Vertex2D center = view.world_coords_to_screen_coords(circle.center);
	double radius = circle.radius * view.scale;
	return new Circle2D(center,radius);
    }
    public void display(GL gl)
    {
  
	int i;
	if (radius <= 0.5){
	    gl.glBegin(gl.GL_LINES);
	    gl.glVertex3d(center.x-0.5,center.y-0.5,center.depth);
	    gl.glVertex3d(center.x+0.5,center.y+0.5,center.depth);
	    gl.glEnd();
	}else{

	    int count=(int)(2.0*Math.PI*radius/10);
	    if (count<8) count = 8;
	    gl.glBegin(gl.GL_LINES);
	    double theta=0,theta1;
	    
	    for (i=0; i<count; i++) {
		theta1 = theta;
		theta = 2.0*Math.PI*(i+1)/count;		
		gl.glVertex3d(center.x + radius*Math.cos(theta1), center.y+radius*Math.sin(theta1), center.depth);
		gl.glVertex3d(center.x + radius*Math.cos(theta), center.y+radius*Math.sin(theta), center.depth);
	    }
	    gl.glEnd();
	}
    }

}
