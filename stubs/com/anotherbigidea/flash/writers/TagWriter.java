// Replaces JavaSWF2's com.anotherbigidea.flash.writers.TagWriter (writes SWF tags to an SWFWriter).
// Hands on to FreeHEP SWF 2.4: SWFOutputStream, SetBackgroundColor, DefineShape, PlaceObject, ShowFrame, End.
// FreeHEP counts sizes and positions in pixels of 20 twips, but shape records and line widths in twips.
package com.anotherbigidea.flash.writers;

import com.anotherbigidea.flash.interfaces.SWFShape;
import com.anotherbigidea.flash.interfaces.SWFTagTypes;
import com.anotherbigidea.flash.structs.Color;
import com.anotherbigidea.flash.structs.Matrix;
import com.anotherbigidea.flash.structs.Rect;

import java.awt.Dimension;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Vector;

import org.freehep.graphicsio.swf.ColorXform;
import org.freehep.graphicsio.swf.DefineShape;
import org.freehep.graphicsio.swf.End;
import org.freehep.graphicsio.swf.FillStyle;
import org.freehep.graphicsio.swf.FillStyleArray;
import org.freehep.graphicsio.swf.LineStyle;
import org.freehep.graphicsio.swf.LineStyleArray;
import org.freehep.graphicsio.swf.PlaceObject;
import org.freehep.graphicsio.swf.SWFOutputStream;
import org.freehep.graphicsio.swf.SetBackgroundColor;
import org.freehep.graphicsio.swf.ShowFrame;

public class TagWriter implements SWFTagTypes {
    private final SWFWriter writer;

    public TagWriter(SWFWriter writer) {
        this.writer = writer;
    }

    // SWFOutputStream computes the length and the frame count when it is closed.
    public void header(int version, long length, int twipsWidth, int twipsHeight, int frameRate, int frameCount) throws IOException {
        writer.out = new SWFOutputStream(writer.file, version, new Dimension(twipsWidth / 20, twipsHeight / 20), frameRate, false);
    }

    public void tagSetBackgroundColor(Color color) throws IOException {
        writer.out.writeTag(new SetBackgroundColor(color.getAWTColor()));
    }

    public SWFShape tagDefineShape(int id, Rect outline) {
        return new Shape(id, outline);
    }

    public void tagPlaceObject(int charId, int depth, Matrix matrix, ColorXform cxform) throws IOException {
        writer.out.writeTag(new PlaceObject(charId, depth, matrix.getAffineTransform(), cxform));
    }

    public void tagShowFrame() throws IOException {
        writer.out.writeTag(new ShowFrame());
    }

    public void tagEnd() throws IOException {
        writer.out.writeTag(new End());
        writer.out.close();
        // FreeHEP counts a 21-byte header, but a frame size past 32767 twips needs a longer one:
        // the file length goes in after the fact, little-endian as SWF keeps it.
        try (RandomAccessFile file = new RandomAccessFile(writer.filename, "rw")) {
            file.seek(4);
            file.writeInt(Integer.reverseBytes((int) file.length()));
        }
    }

    private class Shape implements SWFShape {
        private final int id;
        private final Rect outline;
        private final FillStyleArray fillStyles = new FillStyleArray();
        private final LineStyleArray lineStyles = new LineStyleArray();
        private final Vector<org.freehep.graphicsio.swf.SWFShape.Record> records = new Vector<>();
        private int fillStyle1 = -1; // -1: unchanged
        private int lineStyle = -1;

        Shape(int id, Rect outline) {
            this.id = id;
            this.outline = outline;
        }

        public void defineFillStyle(Color color) {
            fillStyles.add(new FillStyle(color.getAWTColor()));
        }

        public void defineLineStyle(int width, Color color) {
            lineStyles.add(new LineStyle(width, color.getAWTColor()));
        }

        public void setFillStyle1(int styleIndex) {
            fillStyle1 = styleIndex;
        }

        public void setLineStyle(int styleIndex) {
            lineStyle = styleIndex;
        }

        // The styles selected so far go into the same record as the move.
        public void move(int x, int y) {
            records.add(new org.freehep.graphicsio.swf.SWFShape.ShapeRecord(true, x, y, -1, fillStyle1, lineStyle));
        }

        public void line(int dx, int dy) {
            records.add(new org.freehep.graphicsio.swf.SWFShape.EdgeRecord(dx, dy));
        }

        public void done() throws IOException {
            writer.out.writeTag(new DefineShape(id, outline.getRectangle2D(), fillStyles, lineStyles,
                    new org.freehep.graphicsio.swf.SWFShape(records)));
        }
    }
}
