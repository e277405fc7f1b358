// Replaces JavaSWF2's com.anotherbigidea.flash.interfaces.SWFShape (the styles and edges of one shape, in twips).
// Implemented by com.anotherbigidea.flash.writers.TagWriter, which hands on to FreeHEP SWF 2.4.
package com.anotherbigidea.flash.interfaces;

import com.anotherbigidea.flash.structs.Color;

import java.io.IOException;

public interface SWFShape {
    void defineFillStyle(Color color);

    void defineLineStyle(int width, Color color);

    /** Selects the fill style (1-based, 0 for none) of the following edges. */
    void setFillStyle1(int styleIndex);

    /** Selects the line style (1-based, 0 for none) of the following edges. */
    void setLineStyle(int styleIndex);

    /** Moves the pen to (x, y), absolute. */
    void move(int x, int y);

    /** Draws a straight edge by (dx, dy), relative to the pen. */
    void line(int dx, int dy);

    /** Ends the shape and writes its definition. */
    void done() throws IOException;
}
