// Replaces JOGL 1's net.java.games.jogl.GLDrawableFactory. Hands on to JOGL 2.6.0 by creating
// this package's GLCanvas, a com.jogamp.opengl.awt.GLCanvas.
package net.java.games.jogl;

public class GLDrawableFactory {
    private static final GLDrawableFactory factory = new GLDrawableFactory();

    public static GLDrawableFactory getFactory() {
        return factory;
    }

    public GLCanvas createGLCanvas(GLCapabilities capabilities) {
        return new GLCanvas(capabilities);
    }
}
