package board;

import net.java.games.jogl.GLCanvas;

/**
 * A GLCanvas for headless tests: allocated without running its constructor (which needs a GL
 * profile and a display), so it has no peer, getSize() gives 0x0 and repaint() does nothing.
 */
public class TestCanvas {
    private static GLCanvas canvas;

    public static synchronized GLCanvas get() {
        if (canvas == null) {
            try {
                canvas = (GLCanvas)sun.reflect.ReflectionFactory.getReflectionFactory()
                    .newConstructorForSerialization(GLCanvas.class, Object.class.getDeclaredConstructor())
                    .newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        return canvas;
    }
}
