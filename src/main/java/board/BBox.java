/*
 * Starts inverted, so the first added point sets both corners.
 */
package board;

/**
 * Bounding box.
 */

class BBox {
    double x0, y0, x1, y1;
    BBox() {
	x0 = Double.MAX_VALUE; y0 = Double.MAX_VALUE;
	x1 = -Double.MAX_VALUE; y1 = -Double.MAX_VALUE;
    }
}
