/*
 * Builds a custom AWT cursor from a 32×32 image drawn through the main frame.
 */
package board;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;

public class Cursors
{
           public static Image ghost_image;

	/**
	 * Circular cursor of the given radius.
	 */
	public static Cursor getBrushCursor(int size)
	{
		// Prepare stroke dot
		Image brushcursor = Main.parentFrame.createImage(32, 32);
		Graphics g = brushcursor.getGraphics();
		// Transparent fill, then a black circle of the given radius centred on pixel (16,16),
		// which is also the hotspot.
		g.setColor(new Color(0, 0, 0, 0));
		g.fillRect(0, 0, 31, 31);
		g.setColor(Color.black);
		g.drawOval(16 - size, 16 - size, size * 2, size * 2);
		g.dispose();

		return Toolkit.getDefaultToolkit().createCustomCursor(brushcursor, new Point(16, 16), "");
	}

}
