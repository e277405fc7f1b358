// Replaces JOGL 1's net.java.games.jogl.GLEventListener. GLCanvas hands its calls on from
// JOGL 2.6.0's com.jogamp.opengl.GLEventListener.
package net.java.games.jogl;

public interface GLEventListener {
    void init(GLDrawable drawable);

    void display(GLDrawable drawable);

    void reshape(GLDrawable drawable, int x, int y, int width, int height);

    void displayChanged(GLDrawable drawable, boolean modeChanged, boolean deviceChanged);
}
