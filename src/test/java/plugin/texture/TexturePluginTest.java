/*
 * Drives TexturePlugin.load_image through a RigidPlugin that has a fresh record, view and test
 * canvas. It loads a picture of a blue disc and checks that one closed stroke traces the disc,
 * that a mesh is built, and that each mesh vertex's texture coordinates are its position divided
 * by the image size. A blank picture must be refused and leave the stroke and pixels as they were;
 * a narrow picture must load and replace the stroke. Main.canvas is global, so it is pointed at
 * the test canvas only around each load and restored in a finally block.
 */
package plugin.texture;

import static org.junit.jupiter.api.Assertions.*;

import board.Main;
import board.Stroke;
import board.TestCanvas;
import board.Vertex2D;
import board.View;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import plugin.RigidPlugin;
import plugin.rigid.Vertex;

class TexturePluginTest {
    // a white image with a blue oval (none when w_oval is 0)
    static String image(Path dir, int width, int height, int x, int y, int w_oval, int h_oval) throws Exception {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.white);
        g.fillRect(0, 0, width, height);
        g.setColor(Color.blue);
        g.fillOval(x, y, w_oval, h_oval);
        g.dispose();
        File file = dir.resolve(width + "x" + height + "_" + w_oval + ".png").toFile();
        ImageIO.write(image, "png", file);
        return file.getPath();
    }

    @Test
    void image_of_a_disc_is_traced_meshed_and_mapped(@TempDir Path dir) throws Exception {
        String file = image(dir, 200, 160, 40, 20, 120, 120); // centre (100, 80), radius 60

        RigidPlugin rp = new RigidPlugin();
        rp.record = new board.Record();
        rp.view = new View(rp.record);
        rp.canvas = TestCanvas.get();
        // Saved so that each finally block can restore the global canvas.
        net.java.games.jogl.GLCanvas main_canvas = Main.canvas;
        Main.canvas = rp.canvas; // View.reset_camera reads it
        TexturePlugin tp = new TexturePlugin(rp);
        try {
            tp.load_image(file);
        } finally {
            Main.canvas = main_canvas;
        }

        assertEquals(1, rp.record.getStrokes().size());
        Stroke outline = (Stroke)rp.record.getStrokes().elementAt(0);
        assertTrue(outline.points.size() >= 8, "outline of " + outline.points.size() + " points");
        assertTrue(((Vertex2D)outline.points.firstElement()).same_position((Vertex2D)outline.points.lastElement()),
            "outline not closed");
        for (int i = 0; i < outline.points.size(); i++) {
            Vertex2D p = (Vertex2D)outline.points.elementAt(i);
            // Each traced point must lie within 4 units of the disc's radius of 60 around (100,
            // 80).
            assertEquals(60, Vertex2D.distance(p, new Vertex2D(100, 80)), 4, "outline point " + i);
        }
        assertTrue(rp.mesh.faces.size() > 0);
        for (int i = 0; i < rp.mesh.vertices.size(); i++) {
            Vertex v = (Vertex)rp.mesh.vertices.elementAt(i);
            // Texture coordinates are expected to be the position over the image size: a vertex at
            // (100, 80) in the 200 by 160 image gives s = t = 0.5.
            float s = v.textureCoords[0], t = v.textureCoords[1];
            assertTrue(s >= 0 && s <= 1 && t >= 0 && t <= 1, "texture coordinates " + s + ", " + t);
            // the vertex shows the disc's pixel under it
            assertEquals(0, Vertex2D.distance(new Vertex2D(s * 200, t * 160), v), 1e-3);
        }

        // Kept to check by identity that a refused load leaves the plugin's pixels untouched.
        byte[] pixels = tp.pixels;
        Main.canvas = rp.canvas;
        try {
            // nothing but background: no outline, and the disc stays, drawing and picture
            assertFalse(tp.load_image(image(dir, 200, 160, 0, 0, 0, 0)));
            assertSame(outline, rp.record.getStrokes().elementAt(0));
            assertSame(pixels, tp.pixels);
            assertTrue(tp.load_image(image(dir, 21, 160, 3, 10, 15, 140))); // too narrow for the second corner sample
        } finally {
            Main.canvas = main_canvas;
        }
        // Still one stroke: a successful load replaces the outline instead of adding a second one.
        assertEquals(1, rp.record.getStrokes().size());
        assertNotSame(outline, rp.record.getStrokes().elementAt(0));
        assertTrue(rp.mesh.faces.size() > 0);
    }
}
