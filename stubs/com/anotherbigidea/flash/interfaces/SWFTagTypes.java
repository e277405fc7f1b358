// Replaces JavaSWF2's com.anotherbigidea.flash.interfaces.SWFTagTypes (the tags of an SWF movie).
// Implemented by com.anotherbigidea.flash.writers.TagWriter, which hands on to FreeHEP SWF 2.4.
package com.anotherbigidea.flash.interfaces;

import com.anotherbigidea.flash.structs.Color;
import com.anotherbigidea.flash.structs.Matrix;
import com.anotherbigidea.flash.structs.Rect;

import java.io.IOException;

import org.freehep.graphicsio.swf.ColorXform;

public interface SWFTagTypes {
    /** length and frameCount of -1 are computed from what is written. */
    void header(int version, long length, int twipsWidth, int twipsHeight, int frameRate, int frameCount) throws IOException;

    void tagSetBackgroundColor(Color color) throws IOException;

    /** The shape's definition is written by its done(). */
    SWFShape tagDefineShape(int id, Rect outline) throws IOException;

    void tagPlaceObject(int charId, int depth, Matrix matrix, ColorXform cxform) throws IOException;

    void tagShowFrame() throws IOException;

    /** Writes the End tag and closes the file. */
    void tagEnd() throws IOException;
}
