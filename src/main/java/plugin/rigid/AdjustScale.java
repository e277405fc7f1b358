/*
 * Moves the free vertices of a triangle mesh so each face stays as close as it can to a rotated
 * and translated copy of its rest shape, while handle vertices stay where the caller put them. The
 * constructor records the rest positions, and compile takes the handles, builds a weighted edge
 * system over the free vertices and LU-factors it. Each later update fits every face's rest
 * triangle to its current triangle, then solves for the free positions whose edges best match the
 * fitted ones.
 */
package plugin.rigid;

import VisualNumerics.math.DoubleLU;

import board.Util;
import board.Vertex2D;

import java.util.Vector;

public class AdjustScale {
    Mesh mesh;
    Vertex2D[] rest_vertices;

    Vector output_vertices;
    int[] output_index;
    DoubleLU doubleLU;

    /**
     * update only appends to this, one triangle per face per call, so it must be set beforehand.
     */
    public Vector fitted_triangles;

    public AdjustScale(Mesh mesh) {
        this.mesh=mesh;
        mesh.set_indices();
        int n=mesh.vertices.size();
        rest_vertices=new Vertex2D[n];
        for(int i=0; i<n; ++i) {
            Vertex v=(Vertex)mesh.vertices.elementAt(i);
            rest_vertices[i]=new Vertex2D(v.x, v.y);
        } // end of i for
    }

    public void compile(Vector _input_vertices) {
        output_vertices=Util.subtractVector(mesh.vertices, _input_vertices);
        // column of each vertex in the system, -1 for the handles
        output_index=new int[mesh.vertices.size()];
        for(int i=0; i<output_index.length; ++i) {
            output_index[i]=output_vertices.indexOf(mesh.vertices.elementAt(i));
        } // end of i for
        int n_output=output_vertices.size();
        double[][] m=new double[n_output][n_output];
        for(int i=0; i<mesh.faces.size(); ++i) {
            Face face=(Face)mesh.faces.elementAt(i);
            for(int j=0; j<3; ++j) {
                int a=output_index[face.get_vertex(j).index];
                int b=output_index[face.get_vertex(j+1).index];
                // Example: in a weight-2 face, an edge between free vertices a and b adds 2 to
                // m[a][a] and m[b][b] and -2 to m[a][b] and m[b][a]; an edge from a to a handle
                // adds only the 2 on m[a][a].
                if(a>=0) m[a][a]+=face.weight;
                if(b>=0) m[b][b]+=face.weight;
                if(a>=0 && b>=0) {
                    m[a][b]-=face.weight;
                    m[b][a]-=face.weight;
                }
            } // end of j for
        } // end of i for
        try {
            // If factoring throws, doubleLU keeps its earlier value, which is null before any
            // successful compile, and update then stops after fitting the triangles.
            doubleLU=new DoubleLU(m);
        } catch(Exception e) {
            System.out.println("Solve failed! " + e);
        }
    }

    /**
     * Rotates and translates the rest triangle of the face onto its current triangle.
     */
    Vertex2D[] fit_triangle(Face face) {
        Vertex[] q=new Vertex[]{face.get_vertex(0), face.get_vertex(1), face.get_vertex(2)};
        Vertex2D[] p=new Vertex2D[3];
        double pcx=0, pcy=0, qcx=0, qcy=0;
        for(int i=0; i<3; ++i) {
            p[i]=rest_vertices[q[i].index];
            pcx+=p[i].x/3;
            pcy+=p[i].y/3;
            qcx+=q[i].x/3;
            qcy+=q[i].y/3;
        } // end of i for
        double dot=0, cross=0;
        for(int i=0; i<3; ++i) {
            double px=p[i].x-pcx, py=p[i].y-pcy;
            double qx=q[i].x-qcx, qy=q[i].y-qcy;
            dot+=px*qx+py*qy;
            cross+=px*qy-py*qx;
        } // end of i for
        // This angle minimises the squared distances from the rotated rest points to the current
        // ones. If each current point is its rest point turned 90 degrees about the centroid,
        // every cross term is positive and the dot terms sum to 0, giving 90.
        double angle=Math.atan2(cross, dot);
        double c=Math.cos(angle), s=Math.sin(angle);
        Vertex2D[] triangle=new Vertex2D[3];
        for(int i=0; i<3; ++i) {
            double px=p[i].x-pcx, py=p[i].y-pcy;
            triangle[i]=new Vertex2D(c*px-s*py+qcx, s*px+c*py+qcy);
        } // end of i for
        return triangle;
    }

    public void update() {
        Vertex2D[][] triangles=new Vertex2D[mesh.faces.size()][];
        for(int i=0; i<mesh.faces.size(); ++i) {
            triangles[i]=fit_triangle((Face)mesh.faces.elementAt(i));
            fitted_triangles.addElement(triangles[i]);
        } // end of i for
        if(doubleLU==null) return;
        // construct known vectors, moving the handles' terms to the right
        int n_output=output_vertices.size();
        double[] bx=new double[n_output];
        double[] by=new double[n_output];
        for(int i=0; i<mesh.faces.size(); ++i) {
            Face face=(Face)mesh.faces.elementAt(i);
            double w=face.weight;
            for(int j=0; j<3; ++j) {
                Vertex u=face.get_vertex(j);
                Vertex v=face.get_vertex(j+1);
                int a=output_index[u.index];
                int b=output_index[v.index];
                double ex=triangles[i][(j+1)%3].x-triangles[i][j].x;
                double ey=triangles[i][(j+1)%3].y-triangles[i][j].y;
                // These are the least-squares rows for v - u = e, with e the fitted edge: row a
                // gets -w*e and row b gets +w*e, and a handle's known w*position joins the other
                // row's right side.
                if(a>=0) {
                    bx[a]-=w*ex;
                    by[a]-=w*ey;
                    if(b<0) {
                        bx[a]+=w*v.x;
                        by[a]+=w*v.y;
                    }
                }
                if(b>=0) {
                    bx[b]+=w*ex;
                    by[b]+=w*ey;
                    if(a<0) {
                        bx[b]+=w*u.x;
                        by[b]+=w*u.y;
                    }
                }
            } // end of j for
        } // end of i for
        double[] x=doubleLU.solve(bx);
        double[] y=doubleLU.solve(by);
        for(int i=0; i<n_output; ++i) {
            Vertex v=(Vertex)output_vertices.elementAt(i);
            v.x=x[i];
            v.y=y[i];
        } // end of i for
    }
}
