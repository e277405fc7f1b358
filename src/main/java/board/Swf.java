/*
 * Writes a Record as a one-frame SWF file. A bounding box over the areas and the radius-padded
 * strokes sets the stage size, then each area becomes a filled closed shape and each stroke a
 * black line shape. Coordinates are shifted to the box origin and multiplied by scale. Shapes get
 * consecutive ids from 1, areas first, and each is placed right after its definition.
 */
package board;

import com.anotherbigidea.flash.interfaces.SWFShape;
import com.anotherbigidea.flash.interfaces.SWFTagTypes;
import com.anotherbigidea.flash.structs.Color;
import com.anotherbigidea.flash.structs.Matrix;
import com.anotherbigidea.flash.structs.Rect;
import com.anotherbigidea.flash.writers.SWFWriter;
import com.anotherbigidea.flash.writers.TagWriter;

import java.awt.Rectangle;
import java.io.IOException;
import java.util.Vector;

public class Swf {
  public static String FILENAME = "out.swf";
  /**
   * Multiplies coordinates before the int cast, so hundredths of a unit survive.
   */
  static int scale = 100;
  public static void store(Record record) {
    try{
      SWFWriter out = new SWFWriter(FILENAME);
      SWFTagTypes swf = new TagWriter(out);
      Rectangle bbox = get_bbox(record);
      System.out.println("" + bbox);
      swf.header(5, -1, bbox.width * scale, bbox.height * scale, 12, -1);
      swf.tagSetBackgroundColor(new Color(255,255,255));
      
      int id = 1;
      Vector  areas = record.getAreas();
      for (int i = 0; i < areas.size(); i++) {
	Area area = (Area)(areas.elementAt(i));
	add_shape(area, swf, id++, bbox);
      }
      
      Vector strokes = record.getStrokes();
      for (int i = 0; i < strokes.size(); i++) {
	Stroke stroke = (Stroke)(strokes.elementAt(i));
	add_shape(stroke, swf, id++, bbox);
      }
      
      swf.tagShowFrame();
      
      swf.tagEnd();
    }catch(IOException e){
      System.out.println("" + e);
    }
  }
  static Rectangle get_bbox(Record record) {
    BBox bbox = new BBox();
    Vector areas = record.getAreas();
    for (int i = 0; i < areas.size(); i++) {
      Area area = (Area)(areas.elementAt(i));
      get_bbox_sub(bbox, area.points, 0.0);
    }
    
    Vector strokes = record.getStrokes();
    for (int i = 0; i < strokes.size(); i++) {
      Stroke stroke = (Stroke)(strokes.elementAt(i));
      get_bbox_sub(bbox, stroke.points, stroke.radius);
    }
    // The +1 gives a single-point record a width and height of 1; x0 and y0 are truncated toward
    // zero.
    return new Rectangle((int)(bbox.x0), (int)(bbox.y0), (int)(bbox.x1 - bbox.x0 + 1), (int)(bbox.y1 - bbox.y0 + 1));
  }
  static void get_bbox_sub(BBox bbox, Vector points, double radius) {
    for (int j = 0; j < points.size(); j++) {
      Vertex2D v = (Vertex2D)(points.elementAt(j));
      
      if (bbox.x0 > v.x - radius) bbox.x0 = v.x - radius;
      if (bbox.y0 > v.y - radius) bbox.y0 = v.y - radius;
      if (bbox.x1 < v.x + radius) bbox.x1 = v.x + radius;
      if (bbox.y1 < v.y + radius) bbox.y1 = v.y + radius;
    }
  }
  static void add_shape(Object object, SWFTagTypes swf, int id, Rectangle bbox) throws IOException {
    // The outline starts at 0 because every point is shifted by the box origin below.
    Rect outline = new Rect(0,0,bbox.width * scale, bbox.height * scale);
    SWFShape shape = swf.tagDefineShape(id, outline);
    Vector points = null;
    
    if (object instanceof Area) {
      Area area = (Area)object;
      shape.defineFillStyle(new Color((int)(area.color[0] * 255), (int)(area.color[1] * 255), (int)(area.color[2] * 255)));
      shape.setFillStyle1(1);
      // Works on a copy, so closing the loop with the first point leaves area.points untouched.
      points = Util.duplicateVector(area.points);
      points.addElement(points.elementAt(0)); //make loop
    } else { //stroke
      Stroke stroke = (Stroke)object;
      // The width is twice the radius, matching the radius padding applied in get_bbox.
      shape.defineLineStyle((int)(stroke.radius * 2 * scale), new Color(0,0,0));
      shape.setLineStyle(1);
      points = stroke.points;
    }
    Vertex2D p = (Vertex2D)(points.elementAt(0));
    shape.move((int)(scale * (p.x - bbox.x)), (int)(scale * (p.y - bbox.y)));
    Vertex2D prev_p = p;
    for(int i = 1; i < points.size(); i++){
      p = (Vertex2D)(points.elementAt(i));
      // line takes the offset from the previous point, not an absolute position.
      shape.line((int)(scale * (p.x - prev_p.x)), (int)(scale * (p.y - prev_p.y)));
      prev_p = p;
    }
    shape.done();
    swf.tagPlaceObject(id, id, new Matrix(), null);
  }
}
