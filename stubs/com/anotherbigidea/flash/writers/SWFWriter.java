// Replaces JavaSWF2's com.anotherbigidea.flash.writers.SWFWriter (an SWF file being written).
// Hands on to FreeHEP SWF 2.4's SWFOutputStream, which needs the frame size and rate up front:
// TagWriter.header opens it on the file opened here.
package com.anotherbigidea.flash.writers;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.freehep.graphicsio.swf.SWFOutputStream;

public class SWFWriter {
    final String filename;
    final OutputStream file;
    SWFOutputStream out;

    public SWFWriter(String filename) throws IOException {
        this.filename = filename;
        file = new FileOutputStream(filename);
    }
}
