// Replaces JOGL 1's net.java.games.jogl.GLU. Hands on to JOGL 2.6.0's GLU for GL2
// (com.jogamp.opengl.glu.gl2.GLUgl2), which works on the GL context current on this thread.
package net.java.games.jogl;

import com.jogamp.opengl.glu.gl2.GLUgl2;

public class GLU {
    private final GLUgl2 glu = new GLUgl2();

    GLU() {
    }

    public void gluOrtho2D(double left, double right, double bottom, double top) {
        glu.gluOrtho2D(left, right, bottom, top);
    }
}
