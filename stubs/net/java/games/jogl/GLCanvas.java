// Replaces JOGL 1's net.java.games.jogl.GLCanvas. Hands on to JOGL 2.6.0's
// com.jogamp.opengl.awt.GLCanvas: each JOGL 1 listener is wrapped in a JOGL 2 listener that
// calls it with this canvas's GLDrawable.
package net.java.games.jogl;

import java.util.HashMap;

import com.jogamp.opengl.GLAutoDrawable;

public class GLCanvas extends com.jogamp.opengl.awt.GLCanvas {
    private final GLDrawable drawable = new GLDrawable(this);
    private final HashMap<GLEventListener, Listener> listeners = new HashMap<>();

    GLCanvas(GLCapabilities capabilities) {
        super(capabilities);
    }

    public void addGLEventListener(GLEventListener listener) {
        Listener wrapper = new Listener(listener);
        listeners.put(listener, wrapper);
        addGLEventListener(wrapper);
    }

    public void removeGLEventListener(GLEventListener listener) {
        removeGLEventListener(listeners.remove(listener));
    }

    private class Listener implements com.jogamp.opengl.GLEventListener {
        private final GLEventListener listener;

        Listener(GLEventListener listener) {
            this.listener = listener;
        }

        public void init(GLAutoDrawable d) {
            listener.init(drawable);
        }

        public void display(GLAutoDrawable d) {
            listener.display(drawable);
        }

        public void reshape(GLAutoDrawable d, int x, int y, int width, int height) {
            listener.reshape(drawable, x, y, width, height);
        }

        /**
         * JOGL 1 listeners have no dispose callback, so JOGL 2's dispose reaches nothing here.
         */
        public void dispose(GLAutoDrawable d) {
        }
    }
}
