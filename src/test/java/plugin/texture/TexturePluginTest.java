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
    @Test
    void image_of_a_disc_is_traced_meshed_and_mapped(@TempDir Path dir) throws Exception {
        BufferedImage image = new BufferedImage(200, 160, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.white);
        g.fillRect(0, 0, 200, 160);
        g.setColor(Color.blue);
        g.fillOval(40, 20, 120, 120); // centre (100, 80), radius 60
        g.dispose();
        File file = dir.resolve("disc.png").toFile();
        ImageIO.write(image, "png", file);

        RigidPlugin rp = new RigidPlugin();
        rp.record = new board.Record();
        rp.view = new View(rp.record);
        rp.canvas = TestCanvas.get();
        net.java.games.jogl.GLCanvas main_canvas = Main.canvas;
        Main.canvas = rp.canvas; // View.reset_camera reads it
        try {
            new TexturePlugin(rp).load_image(file.getPath());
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
            assertEquals(60, Vertex2D.distance(p, new Vertex2D(100, 80)), 4, "outline point " + i);
        }
        assertTrue(rp.mesh.faces.size() > 0);
        for (int i = 0; i < rp.mesh.vertices.size(); i++) {
            Vertex v = (Vertex)rp.mesh.vertices.elementAt(i);
            float s = v.textureCoords[0], t = v.textureCoords[1];
            assertTrue(s >= 0 && s <= 1 && t >= 0 && t <= 1, "texture coordinates " + s + ", " + t);
            // the vertex shows the disc's pixel under it
            assertEquals(0, Vertex2D.distance(new Vertex2D(s * 200, t * 160), v), 1e-3);
        }
    }
}
