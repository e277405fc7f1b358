package plugin.texture;

import board.Stroke;
import board.Vertex2D;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Vector;

import javax.imageio.ImageIO;

import net.java.games.jogl.GL;

import plugin.RigidPlugin;
import plugin.rigid.Face;
import plugin.rigid.Vertex;
import plugin.texture.icontour.Tracer;

/**
 * Lets the Rigid plug-in deform a picture: the outline traced from the image becomes the
 * drawing, and the image is mapped onto the mesh built inside it.
 */
public class TexturePlugin
{
  /**
   * Tracer already thins out the outline, so init_mesh takes it as it is unless this is set.
   */
  public static boolean RESAMPLE = false;

  RigidPlugin rigidPlugin;
  int width, height;
  byte[] pixels; // RGBA, top row first; handed to GL by the next draw_textured_mesh
  int[] texture;

  public TexturePlugin(RigidPlugin rigidPlugin)
  {
    this.rigidPlugin = rigidPlugin;
  }

  /**
   * The image lies in world coordinates at its pixel coordinates (y down), from (0, 0) to
   * (width, height), which is also where Tracer puts the outline. Returns false, changing
   * nothing, when the file can't be read or shows no outline.
   */
  public boolean load_image(String filename)
  {
    BufferedImage image;
    try {
      image = ImageIO.read(new File(filename));
    } catch (IOException e) {
      System.out.print("IO Error " + e);
      return false;
    }
    Vector points = new Tracer(image).getContour();
    if (points.isEmpty()) return false; // nothing but background
    width = image.getWidth();
    height = image.getHeight();
    pixels = new byte[width * height * 4];
    for (int y = 0; y < height; y++) {
      for (int x = 0; x < width; x++) {
        int argb = image.getRGB(x, y);
        int i = (y * width + x) * 4;
        pixels[i]   = (byte)(argb >> 16);
        pixels[i+1] = (byte)(argb >> 8);
        pixels[i+2] = (byte)argb;
        pixels[i+3] = (byte)(argb >> 24);
      }
    }

    points.addElement(new Vertex2D((Vertex2D)points.elementAt(0))); // close the loop
    rigidPlugin.record.clear();
    rigidPlugin.record.addStroke(new Stroke(points));

    rigidPlugin.view.reset_camera();
    rigidPlugin.init_mesh();
    rigidPlugin.pinned = new Vector();

    for (int i = 0; i < rigidPlugin.mesh.vertices.size(); i++) {
      Vertex v = (Vertex)rigidPlugin.mesh.vertices.elementAt(i);
      v.textureCoords[0] = (float)(v.x / width);
      v.textureCoords[1] = (float)(v.y / height);
    }
    rigidPlugin.canvas.repaint();
    return true;
  }

  /**
   * Each vertex is drawn at its own depth (DepthAdjust keeps it within -0.6..0.5), so folded
   * parts stack as in the plain drawing and the pins, at 0.99 and 1.0, stay in front.
   */
  public void draw_textured_mesh(GL gl)
  {
    if (texture == null) {
      texture = new int[1];
      gl.glGenTextures(1, texture);
    }
    gl.glBindTexture(gl.GL_TEXTURE_2D, texture[0]);
    if (pixels != null) {
      gl.glTexParameteri(gl.GL_TEXTURE_2D, gl.GL_TEXTURE_MIN_FILTER, gl.GL_LINEAR);
      gl.glTexParameteri(gl.GL_TEXTURE_2D, gl.GL_TEXTURE_MAG_FILTER, gl.GL_LINEAR);
      gl.glTexImage2D(gl.GL_TEXTURE_2D, 0, gl.GL_RGBA, width, height, 0,
                      gl.GL_RGBA, gl.GL_UNSIGNED_BYTE, pixels);
      pixels = null;
    }
    gl.glTexEnvi(gl.GL_TEXTURE_ENV, gl.GL_TEXTURE_ENV_MODE, gl.GL_REPLACE);
    gl.glEnable(gl.GL_TEXTURE_2D);
    gl.glEnable(gl.GL_BLEND);
    gl.glBlendFunc(gl.GL_SRC_ALPHA, gl.GL_ONE_MINUS_SRC_ALPHA);

    gl.glBegin(gl.GL_TRIANGLES);
    for (int i = 0; i < rigidPlugin.mesh.faces.size(); i++) {
      Face face = (Face)rigidPlugin.mesh.faces.elementAt(i);
      for (int j = 0; j < 3; j++) {
        Vertex v = face.get_vertex(j);
        Vertex2D t = rigidPlugin.view.world_coords_to_screen_coords(v);
        gl.glTexCoord2d(v.textureCoords[0], v.textureCoords[1]);
        gl.glVertex3d(t.x, t.y, t.depth);
      }
    }
    gl.glEnd();

    gl.glDisable(gl.GL_BLEND);
    gl.glDisable(gl.GL_TEXTURE_2D);
  }
}
