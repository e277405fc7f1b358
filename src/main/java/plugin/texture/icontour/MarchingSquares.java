/*
 * Extracts threshold boundary segments from a 2D grid of samples. The constructor fills a 16-entry
 * lookup table of edges inside a unit square, then scans every 2x2 block of neighbouring samples.
 * Each block's corner states become a case index, and that case's edges are copied, shifted to the
 * block's position, into segments. Results exist once the constructor returns; x follows the first
 * array index.
 */
package plugin.texture.icontour;

import board.Edge2D;
import board.Vector2D;
import board.Vertex2D;

import java.util.Vector;

public class MarchingSquares {
    double[][] data;
    double thresh;

    public Vector segments;

    //array from 0 to 15, each cell contains a vector of edges
    Vector[] cases;

    /**
     * initCases must run before doMarchingSquares, because the scan indexes cases.
     */
    MarchingSquares(double[][] data, double thresh) {
	this.data = data;
	this.thresh = thresh;
	segments = new Vector(); //arraylist of Edge2D

	initCases();
	doMarchingSquares();
    }

    void doMarchingSquares() {
	// Starting at 1 pairs each sample with its predecessors, so a grid with under two rows or
	// columns gives no segments.
	for(int i=1; i<data.length; i++) {
	    for(int j=1; j<data[i].length; j++) {
		int c = getCase(data[i-1][j-1], data[i][j-1],
				data[i-1][j], data[i][j]);
		for(int s=0; s<cases[c].size(); s++) {
		    Edge2D seg = (Edge2D)cases[c].get(s);
		    // For example, case 1 at i=3, j=5 adds (2, 4.5) to (2.5, 4).
		    segments.add(new Edge2D(
			    new Vertex2D(i-1+seg.start.x, j-1+seg.start.y),
			    new Vertex2D(i-1+seg.end.x, j-1+seg.end.y)));
		}
	    }
	}
    }

    void initCases() {

	Vertex2D s, t, u, v;

	cases = new Vector[16];

	for(int i=0; i<16; i++) {
	    cases[i] = new Vector(1); //cell i contains arraylist of edges
	}

        s = new Vertex2D(.5, 0);  //middle top
        t = new Vertex2D(1, .5);  //right middle
        u = new Vertex2D(.5, 1);  //middle bottom
        v = new Vertex2D(0, .5); //left middle
		// a b
		// c d
        cases[1].add(new Edge2D(v, s));
        cases[2].add(new Edge2D(s, t));
        cases[3].add(new Edge2D(v, t));

        cases[4].add(new Edge2D(v, u));
        cases[5].add(new Edge2D(s, u));
        cases[6].add(new Edge2D(s, v));
		cases[6].add(new Edge2D(t, u));

        cases[7].add(new Edge2D(u, t));
        cases[8].add(new Edge2D(u, t));

        cases[9].add(new Edge2D(v, u));
		cases[9].add(new Edge2D(s, t));

        cases[10].add(new Edge2D(s, u));

        cases[11].add(new Edge2D(v, u));

        cases[12].add(new Edge2D(v, t));

        cases[13].add(new Edge2D(s, t));

        cases[14].add(new Edge2D(v, s));
    }

    /**
     * Corner a adds 1, b 2, c 4, d 8; with thresh .5, a=.8 and d=.9 give 9.
     */
    int getCase(double a, double b, double c, double d) {
      int n = 0;
      if (a > thresh) n++;
      if (b > thresh) n += 2;
      if (c > thresh) n += 4;
      if (d > thresh) n += 8;
      return n;
    }

}
