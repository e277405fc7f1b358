package board;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * A small window of colour swatches, shown at the canvas's top-left corner while Space or C is
 * held. Pressing a swatch sets DrawPanel.brushColor, the colour Fill gives new areas.
 */
public class ColorPalette extends Window {

    static final int SWATCH_SIZE = 32;
    static final int COLUMNS = 4;
    static final Color[] colors = {
            Color.red, Color.orange, Color.yellow, Color.green,
            Color.cyan, Color.blue, Color.magenta, Color.pink,
            Color.white, Color.lightGray, Color.gray, Color.black
    };

    public ColorPalette(Frame owner) {
        super(owner);
        // Never takes the focus, so the canvas keeps getting the key release of Space or C.
        setFocusableWindowState(false);
        setSize(COLUMNS * SWATCH_SIZE, colors.length / COLUMNS * SWATCH_SIZE);

        addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                Color color = colors[e.getY() / SWATCH_SIZE * COLUMNS + e.getX() / SWATCH_SIZE];
                // A new array: areas already filled hold the old one as their colour.
                DrawPanel.brushColor = new double[]{color.getRed() / 255.0, color.getGreen() / 255.0, color.getBlue() / 255.0};
            }
        });
    }

    public void show() {
        Point p = Main.canvas.getLocationOnScreen();
        setLocation(p.x, p.y);
        super.show();
    }

    public void paint(Graphics g) {
        for (int i = 0; i < colors.length; i++) {
            g.setColor(colors[i]);
            g.fillRect(i % COLUMNS * SWATCH_SIZE, i / COLUMNS * SWATCH_SIZE, SWATCH_SIZE, SWATCH_SIZE);
        }
    }
}
