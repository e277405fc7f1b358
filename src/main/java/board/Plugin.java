/*
 * Serves as the base plugin and as a JOGL GLEventListener. Its open, close, load and save hooks do
 * nothing, and getName returns "Plugin", the name PluginManager.find_plugin matches against. init
 * sets a white clear color, black drawing, 4-pixel points, flat shading and depth testing. reshape
 * maps the viewport to a 2D orthographic projection in pixel units with the origin at the bottom
 * left.
 */
package board;

import net.java.games.jogl.GL;
import net.java.games.jogl.GLDrawable;
import net.java.games.jogl.GLEventListener;
import net.java.games.jogl.GLU;

public class Plugin implements GLEventListener{
    public void close(){
    }
    public void open(){
    }
    public void displayChanged(GLDrawable drawable,boolean modeChanged,boolean deviceChanged){
    }
    public void load(){
    }
    public void save(){
    }
    public String getName(){
	return "Plugin";
    }
    public void init(GLDrawable drawable){
	GL gl=drawable.getGL();
		    
	gl.glClearColor(1.0f,1.0f,1.0f,1.0f);
	gl.glColor3f(0.0f,0.0f,0.0f);
	gl.glPointSize(4.0f);
		    
	gl.glShadeModel(gl.GL_FLAT);
	gl.glEnable(gl.GL_DEPTH_TEST);
    }
    public void display(GLDrawable drawable){
	drawable.getGL();
	drawable.getGLU();
    }
    public void reshape(GLDrawable drawable,int x,int y,int w,int h){
	GL gl=drawable.getGL();
	GLU glu=drawable.getGLU();
		
	gl.glViewport(0,0,w,h);
			
	gl.glMatrixMode(gl.GL_PROJECTION);
	gl.glLoadIdentity();
			
	glu.gluOrtho2D(0.0,drawable.getSize().width,/*left,right*/
		       0.0,drawable.getSize().height);/*bottom,top*/
    }
}
