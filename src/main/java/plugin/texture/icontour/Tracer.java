package plugin.texture.icontour;

import board.Edge2D;
import board.Vector2D;
import board.Vertex2D;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ConvolveOp;
import java.awt.image.Kernel;
import java.util.Vector;

import javax.swing.JPanel;

public class Tracer extends JPanel implements MouseListener {

    Image image;
    BufferedImage bimg;
    public int width, height;

    int angleT, distanceT;

    Vector segments = new Vector();
    Vector contour = new Vector();

    public void mouseClicked(MouseEvent e) {}

    public void mousePressed(MouseEvent e) {
	repaint();
    }

    public Tracer(Image image) {
	this(image, 60, 40);
    }

    public void mouseReleased(MouseEvent e) {
    }

    public Tracer(Image image, int angleT, int distanceT) {
	this.image = image;
	this.angleT = angleT;
	this.distanceT = distanceT;

	width = image.getWidth(this);
	height = image.getHeight(this);

	setSize(width, height);

	bimg = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
	bimg.getGraphics().drawImage(image, 0, 0, this);

	trace();
    }

    public Vector getContour() {
	return contour;
    }

    void simplifyContour() {
	Vector remove = new Vector();
	int n = contour.size();

	//get rid of nodes with small angles
	for(int i=0; i<contour.size(); i++) {
	    Vertex2D a, b, c;
	    a = (Vertex2D)contour.get(i%n);
	    b = (Vertex2D)contour.get((i+1)%n);
	    c = (Vertex2D)contour.get((i+2)%n);

	    Vector2D u, v; //for calcutating angle

	    u = Vector2D.subtract(a, b);
	    v = Vector2D.subtract(b, c);
	    if(Math.abs(Vector2D.cos(u, v)) > 0.97) {
		remove.add(b);
	    }

	}

	System.out.println("Remove: " + remove.size());

	for(int i=0; i<remove.size(); i++) {
	    contour.remove(remove.get(i));
	}

	//how close can two verts be?
	//how many consecutive verts can we span?
	double rate = 1.;
	remove = new Vector();
	n = contour.size();
	double dist = 0;
	int lastremove = 0;
	for(int i=1; i<contour.size(); i++) {

	    Vertex2D a, b;
	    a = (Vertex2D)contour.get(i-1);
	    b = (Vertex2D)contour.get(i);

	    dist += Vector2D.distance(a.x, a.y, b.x, b.y);

	    if(dist < rate) {
		lastremove = i;
		remove.add(b);
	    } else {
		dist = 0;
	    }

	}

	System.out.println("Remove: " + remove.size());

	for(int i=0; i<remove.size(); i++) {
	    contour.remove(remove.get(i));
	}

    }

    public void mouseEntered(MouseEvent e) {}
    public void mouseExited(MouseEvent e) {}

    int getBackgroundColor() {

	int side = 20; //side length of square
	if(width < side || height < side)
	    return bimg.getRGB(0, 0);

	double[] colors = new double[side*side*2];
	int count = 0;

	for(int i=0; i<side; i++) {
	    for(int j=0; j<side; j++) {
		colors[count] = bimg.getRGB(i, j);
		count++;
	    }
	}

	for(int i=0; i<side; i++) {
	    for(int j=0; j<side; j++) {
		colors[count] = bimg.getRGB(width-i-1, height-j-1);
		count++;
	    }
	}

	Stats st = new Stats(colors);

	return ((int)st.getMode());


    }

    //remove unneccessary verts - ones whose neighbor verts along the contour
    //lie in a straight line within a certain tolerance
    void simplifyContourIterOLD(double cosThresh, double maxDist) {

	boolean done = false;
	Vertex2D a, b, c;

	do {

	    done = true;
	    int n = contour.size();

	    if(n < 4)
		return;

	    for(int i=0; i<n; i++) {
		a = (Vertex2D)contour.get(i%n);
		b = (Vertex2D)contour.get((i+1)%n);
		c = (Vertex2D)contour.get((i+2)%n);

		Vector2D u, v; //for calcutating angle

		u = Vector2D.subtract(a, b);
		v = Vector2D.subtract(b, c);

		double dist = Vector2D.distance(a.x, a.y, c.x, c.y);
		if(dist <= maxDist &&
		   Math.abs(Vector2D.cos(u, v)) > cosThresh) {
		    contour.remove((i+1)%n);
		    done = false;
		    break;
		}

	    }
	} while(!done);

    }

    //back up the contour, then replace each vertex in the original with the
    //mean of its neighbourhood in the backup
    void smoothContour() {

	Vector2D mv; //for calculating mean vertex
	Vector2D a, b, c;
	int n = contour.size();
	Vector bkcontour = new Vector(contour.size()); //backup contour

	for(int i=0; i<contour.size(); i++) {
	    bkcontour.add(contour.get(i));
	}

	for(int i=0; i<contour.size(); i++) {
	    a = (Vector2D)bkcontour.get(i%n);
	    b = (Vector2D)bkcontour.get((i+1)%n);
	    c = (Vector2D)bkcontour.get((i+2)%n);

	    mv = Vector2D.add(a, b, c);

	    mv.multiply(1./3);

	    contour.set((i+1)%n, new Vertex2D(mv));
	}
    }


    void calcSegments() {

	segments = new Vector();
	contour = new Vector();

	double[][] data = new double[width][height];

	for(int i=0; i<width; i++) {
	    for(int j=0; j<height; j++) {
		if(bimg.getRGB(i, j) == Color.black.getRGB()) {
		    data[i][j] = 0;
		} else
		    data[i][j] = 1;
	    }
	}

	MarchingSquares ms = new MarchingSquares(data, .5);

	Vertex2D startv; //start vertex in the chain
	Vertex2D endv; //end vertex

	Vertex2D tp; //to move
	boolean addedSeg; //bool  if we added a segment this loop

	segments = new Vector(ms.segments);

	Vector chains = new Vector();


	System.out.println("segs found: " + segments.size());

	while(segments.size() > 0) {
	    //pick a segment from the segments vector and find its neighbors
	    Vector chain = new Vector();
	    chains.add(chain);

	    Edge2D newseg = (Edge2D)segments.get(0);
	    segments.remove(0);

	    chain.add(newseg.start);
	    chain.add(newseg.end);

	    addedSeg = true;

	    while(addedSeg) {
		addedSeg = false;
		startv = (Vertex2D)chain.get(0);
		endv = (Vertex2D)chain.get(chain.size()-1);
		for(int i=0; i<segments.size(); i++) {
		    Edge2D seg = (Edge2D)segments.get(i);
		    if(seg.touch(seg, startv)) {
			tp = seg.start; //vertex that touches
			if(startv.same_position(seg.end))
			    tp = seg.end;
			chain.add(0, seg.get_the_other_vertex(tp));
			segments.remove(i);
			addedSeg = true;
			break;

		    }
		    else if(seg.touch(seg, endv)) {
			tp = seg.start; //vertex that touches
			if(endv.same_position(seg.end))
			    tp = seg.end;
			chain.add(seg.get_the_other_vertex(tp));
			segments.remove(i);
			addedSeg = true;
			break;
		    }
		}
	    }
	}


	int longestLength = 0;
	int longestChain = -1;

	for(int c=0; c<chains.size(); c++) {
	    Vector chain = (Vector)chains.get(c);
	    if(chain != null) {
		if(chain.size() > longestLength) {
		    longestChain = c;
		    longestLength = chain.size();
		}
	    }
	}

	segments = ms.segments;
	if (longestChain < 0) return; // no outline: the contour stays empty
	contour = (Vector)chains.get(longestChain);

	System.out.println("longest: " + contour.size());

	smoothContour();
	smoothContour();

	simplifyContourIter(angleT, distanceT);
    }

    //remove more aggressively than simplifyContourIterOLD
    //controlling param is an spread angle!
    //we test edges (i, i+1), (i+1, i+2), etc...
    //maintain a running angle, add up the angle from each successive edge
    //if the angle added to the running angle becomes > threshold, then put
    //the next vertex in the new contour...
    void simplifyContourIter(double angleThres, double maxDist) {

	Vertex2D a, b, c;

	boolean done = false;
	int n;
	Vector simContour = new Vector();
	double cumAngle = 0;
	double cumDist = 0;

	n = contour.size();

	if(n < 4)
	    return;


	for(int i=0; i<n; i++) {
	    a = (Vertex2D)contour.get(i%n);
	    b = (Vertex2D)contour.get((i+1)%n);
	    c = (Vertex2D)contour.get((i+2)%n);

	    Vector2D u, v; //for calcutating angle

	    u = Vector2D.subtract(a, b);
	    v = Vector2D.subtract(b, c);

	    cumDist += Vector2D.distance(a.x, a.y, c.x, c.y);
	    cumAngle += u.get_angle180(v);

	    if(cumAngle > angleThres || cumDist > maxDist) {
		simContour.add(contour.get((i+1)%n));
		cumDist = 0;
		cumAngle = 0;
	    }

	}

	contour = simContour;
    }

    public void paintComponent(Graphics g) {

	g.setColor(this.getBackground());
	g.fillRect(0, 0, this.getWidth(), this.getHeight());

	int mult = 1;


        g.drawImage(image, 0, 0, width * mult, height * mult, this);
	g.setColor(Color.red);
	for(int i=1; i<contour.size(); i++) {
	    g.setColor(Color.red);
	    Vertex2D v0 = (Vertex2D)contour.get(i-1);
	    Vertex2D v1 = (Vertex2D)contour.get(i);
	    g.drawLine((int)(v0.x*mult), (int)(v0.y*mult),
		       (int)(v1.x*mult), (int)(v1.y*mult));
	    g.setColor(Color.black);
	    g.fillRect((int)(v0.x*mult)-1 , (int)(v0.y*mult)-1, 3, 3);

	}
    }

    void trace() {

	//first convert the image to a monochrome image
	int background = getBackgroundColor();
	int fore=255;

	for(int r=0; r<height; r++) {
	    for(int c=0; c<width; c++) {
		if(bimg.getRGB(c, r) == background) {
		    bimg.setRGB(c, r, 0);
		} else {
		    bimg.setRGB(c, r, fore);
		}
	    }
	}
        //bimg is now a normal b/w image

	float[] boxKernel = new float[10*10];
	for(int i=0; i<10*10; i++) {
	    boxKernel[i] = .1f;
	}
	float[] gausKernel = { 
	    0f,      0f,      0.0002f, 0f,      0f,
	    0f,      0.0113f, 0.0837f, 0.0113f, 0f,
	    0.0002f, 0.0837f, 0.6187f, 0.0837f, 0.0002f,
	    0f,      0.0113f, 0.0837f, 0.0113f, 0f,
	    0f,      0f,      0.0002f, 0f,      0f
	};

	BufferedImageOp gausOp = 
	    new ConvolveOp(new Kernel(5, 5, gausKernel));

	BufferedImageOp boxOp = 
	    new ConvolveOp(new Kernel(10, 10, boxKernel));
	
	bimg = gausOp.filter(bimg, null);


	calcSegments();
    }

}
