// Replaces JOGL 1's net.java.games.jogl.GLDrawable, as handed to a GLEventListener. Hands on to
// the JOGL 2.6.0 GLCanvas it belongs to (JOGL 2's own getGL() returns another type, so this is a
// separate object).
package net.java.games.jogl;

import java.awt.Component;
import java.awt.Dimension;

public class GLDrawable {
    private final Component component;
    private final GL gl;
    private final GLU glu;

    GLDrawable(com.jogamp.opengl.awt.GLCanvas canvas) {
        component = canvas;
        gl = new GL(canvas);
        glu = new GLU();
    }

    public GL getGL() {
        return gl;
    }

    public GLU getGLU() {
        return glu;
    }

    public Dimension getSize() {
        return component.getSize();
    }
}
