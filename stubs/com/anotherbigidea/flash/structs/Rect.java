// Replaces JavaSWF2's com.anotherbigidea.flash.structs.Rect (a rectangle in twips).
// Hands on to java.awt.geom.Rectangle2D, the rectangle FreeHEP SWF 2.4 takes, in pixels of 20 twips.
package com.anotherbigidea.flash.structs;

import java.awt.geom.Rectangle2D;

public class Rect {
    private final int minX;
    private final int minY;
    private final int maxX;
    private final int maxY;

    public Rect(int minX, int minY, int maxX, int maxY) {
        this.minX = minX;
        this.minY = minY;
        this.maxX = maxX;
        this.maxY = maxY;
    }

    public Rectangle2D getRectangle2D() {
        return new Rectangle2D.Double(minX / 20.0, minY / 20.0, (maxX - minX) / 20.0, (maxY - minY) / 20.0);
    }
}
