/*
 * Deforms a triangle mesh by least squares: free vertices take the positions that minimise x^T E x
 * over all vertex coordinates, while handle vertices stay at their current positions. E is built
 * either by initialize_E, from each vertex's offset to where the face's other two vertices would
 * place it, or by initialize_E_laplacian, from each face's edges against a per-face similarity of
 * its edges. compile then takes the handles and LU-factors E's free block, and each update solves
 * for the free coordinates, so the calls must run in that order.
 */
package plugin.rigid;

import VisualNumerics.math.DoubleLU;
import VisualNumerics.math.DoubleMatrix;

import board.Util;
import board.Vector2D;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Vector;

public class RigidTransform {
    Mesh mesh;
    /**
     * Indexed by interleaved coordinates: entry 2k is vertex k's x and 2k+1 its y, where k is the
     * Vertex.index assigned by set_indices.
     */
    double[][] E;
    int n_vertices;

    Vector input_vertices;
    Vector output_vertices;
    double[][] inversed_matrix;
    DoubleLU doubleLU;

    /**
     * Fits unknowns a and w plus a translation by least squares, with each vertex giving the rows
     * [x, y, 1, 0] and [y, -x, 0, 1]. Rows 0 and 1 of the pseudo-inverse then give a and w as
     * linear in six target coordinates, and T[r][c] holds those weights for entry r, c of [[a, w],
     * [-w, a]].
     */
    double[][][] compute_T_old(Vertex v0, Vertex v1, Vertex v2) {
        // construct A matrix
        int nn=6;
        Vertex[] vvs=new Vertex[]{v0, v1, v2};
        double[][] A=new double[nn][4];
        for(int i=0; i<vvs.length; ++i) {
            Vertex u=vvs[i];
            A[i*2][0]=u.x;
            A[i*2][1]=u.y;
            A[i*2][2]=1;
            A[i*2][3]=0;
            A[i*2+1][0]=u.y;
            A[i*2+1][1]=-u.x;
            A[i*2+1][2]=0;
            A[i*2+1][3]=1;
        } // end of i

        double[][] AT=transpose(A);
        double[][] ATA_AT=multiply(inverse(multiply(AT, A)), AT);
        double[] a=ATA_AT[0];
        double[] w=ATA_AT[1];
        double[][][] T=new double[2][2][nn];
        for(int i=0; i<nn; ++i) {
            T[0][0][i]=a[i];
            T[0][1][i]=w[i];
            T[1][0][i]=-w[i];
            T[1][1][i]=a[i];
        } // end of i
        return T;
    }

    /**
     * Returns null, after printing the exception, when the inversion throws.
     */
    public double[][] inverse(double[][] A) {
        double[][] inverted = null;
        try {
            inverted = DoubleMatrix.inverse(A);
        } catch (Exception e) {
            System.out.println("Solve failed! " + e);
        }
        return inverted;
    }

    /**
     * Writes v2 - v0 as w0*(v1 - v0) + w1*R(v1 - v0), with R(x, y) = (y, -x), then splits v2 into
     * blocks in which A02[k][c] and A12[k][c] weight component k of v0 and of v1 in component c of
     * v2. Example: v0 = (0,0), v1 = (2,0), v2 = (1,1) gives w = (0.5, -0.5), so v2.x = A12[0][0]*2
     * = 1 and v2.y = A12[0][1]*2 = 1. Coincident v0 and v1 make det zero.
     */
    static void set_relative_coords(Vertex v0, Vertex v1, Vertex v2, double[][] A02, double[][] A12) {
        // 2-points coordinates for 3rd point
        Vector2D v01=new Vector2D(v0, v1);
        Vector2D v02=new Vector2D(v0, v2);
        Vector2D rv01=new Vector2D(v01.y, -v01.x);
        double det=v01.x*v01.x+v01.y*v01.y;
        double[] w={(v01.x*v02.x+v01.y*v02.y)/det, (v01.y*v02.x-v01.x*v02.y)/det};
        // A02
        A02[0][0]=1-w[0];
        A02[1][0]=-w[1];
        A02[0][1]=w[1];
        A02[1][1]=1-w[0];
        // A12
        A12[0][0]=w[0];
        A12[1][0]=w[1];
        A12[0][1]=-w[1];
        A12[1][1]=w[0];
    }

    public RigidTransform(Mesh mesh) {
        this.mesh=mesh;
    }

    double[][] multiply(double[][] A, double[][] B) {
        return DoubleMatrix.multiply(A, B);
    }

    /**
     * Writes one row per line, with each value preceded by a space; an IOException is printed and
     * otherwise ignored.
     */
    static void store(double[][] m, String filename) {
        try {
            BufferedWriter out=new BufferedWriter(new FileWriter(filename));
            for(int i=0; i<m.length; ++i) {
                for(int j=0; j<m[i].length; ++j) {
                    out.write(" " + m[i][j]);
                }
                out.newLine();
            }
            out.flush();
            out.close();
        } catch(IOException e) {System.out.print("IO Error " + e);}
    }

    public void compile(Vector _input_vertices) {
        this.input_vertices=_input_vertices;
        output_vertices=Util.subtractVector(mesh.vertices, input_vertices);
        // construct LU-factorized matrix for the output vertices
        int n_output=output_vertices.size();
        // The unknowns are every vertex not passed in. Unknown i owns rows and columns 2i and 2i+1
        // of m, which copies only E's entries between unknowns.
        double[][] m=new double[n_output*2][n_output*2];
        for(int i=0; i<n_output; ++i) {
            Vertex u=(Vertex)output_vertices.elementAt(i);
            for(int j=0; j<n_output; ++j) {
                Vertex v=(Vertex)output_vertices.elementAt(j);
                m[i*2][j*2]=E[u.index*2][v.index*2];
                m[i*2+1][j*2]=E[u.index*2+1][v.index*2];
                m[i*2][j*2+1]=E[u.index*2][v.index*2+1];
                m[i*2+1][j*2+1]=E[u.index*2+1][v.index*2+1];
            } // end of j for

        } // end of i for
        // Stays null when factoring throws.
        doubleLU=construct_doubleLU(m);
    }

    /**
     * For each face, each vertex is predicted from the other two by the relative coordinates of
     * the face's current shape, and E gathers the normal-equation rows of the summed squared
     * prediction errors. In each block name Aij, vertex i feeds the prediction of vertex j.
     */
    public void initialize_E() {
        mesh.set_indices();
        int n=mesh.vertices.size();
        E=new double[n*2][n*2];
        for(int i=0; i<mesh.faces.size(); ++i) {
            Face face=(Face)mesh.faces.elementAt(i);
            Vertex v0=face.get_vertex(0);
            Vertex v1=face.get_vertex(1);
            Vertex v2=face.get_vertex(2);
            int v0x=v0.index*2;
            int v0y=v0.index*2+1;
            int v1x=v1.index*2;
            int v1y=v1.index*2+1;
            int v2x=v2.index*2;
            int v2y=v2.index*2+1;
            double[][] A02=new double[2][2];
            double[][] A12=new double[2][2];
            double[][] A10=new double[2][2];
            double[][] A20=new double[2][2];
            double[][] A21=new double[2][2];
            double[][] A01=new double[2][2];
            set_relative_coords(v0, v1, v2, A02, A12);
            set_relative_coords(v1, v2, v0, A10, A20);
            set_relative_coords(v2, v0, v1, A21, A01);
            {
                // Each call fills only the rows of its last vertex, so rotating the arguments
                // three times covers all six rows of the face.
                set_triangle_constraint_sub(v0x, v0y, v1x, v1y, v2x, v2y, A01, A10, A12, A21, A20, A02);
                set_triangle_constraint_sub(v1x, v1y, v2x, v2y, v0x, v0y, A12, A21, A20, A02, A01, A10);
                set_triangle_constraint_sub(v2x, v2y, v0x, v0y, v1x, v1y, A20, A02, A01, A10, A12, A21);
            } // 3-face sub
        } // end of i
        store(E, "matrix.txt");
    }

    double[][] transpose(double[][] A) {
        return DoubleMatrix.transpose(A);
    }

    /**
     * The right side is -E[free][handle] times the handles' coordinates as read now, so handles
     * can move between calls without recompiling; only a change in which vertices are handles
     * needs compile again.
     */
    public void update() {
        int n_input =input_vertices.size();
        int n_output=output_vertices.size();
        // construct known vector b
        double[] b=new double[n_output*2];
        for(int i=0; i<n_output; ++i) {
            Vertex u=(Vertex)output_vertices.elementAt(i);
            for(int j=0; j<n_input; ++j) {
                Vertex v=(Vertex)input_vertices.elementAt(j);
                b[i*2]-=E[u.index*2][v.index*2]*v.x+E[u.index*2][v.index*2+1]*v.y;
                b[i*2+1]-=E[u.index*2+1][v.index*2]*v.x+E[u.index*2+1][v.index*2+1]*v.y;
            } // end of j for

        } // end of i for
        double[] x=doubleLU.solve(b);
        for(int i=0; i<n_output; ++i) {
            Vertex v=(Vertex)output_vertices.elementAt(i);
            v.x=x[i*2];
            v.y=x[i*2+1];
        } // end of i for
    }

    /**
     * Adds to rows v2x and v2y half the gradient, with respect to v2, of three squared errors. The
     * first is v2 against its prediction from v0 and v1 (the 1, -A02 and -A12 terms); the other
     * two are v1 and v0 against their predictions, in which v2 enters through A21 and A20 (the
     * product terms).
     */
    void set_triangle_constraint_sub(int v0x, int v0y,
                                     int v1x, int v1y,
                                     int v2x, int v2y,
                                     double[][] A01,
                                     double[][] A10,
                                     double[][] A12,
                                     double[][] A21,
                                     double[][] A20,
                                     double[][] A02) {
        {// add constraints for E[v2x][.]
            E[v2x][v0x]+=-A02[0][0]+A21[0][0]*A01[0][0]+
                    A21[0][1]*A01[0][1]-A20[0][0];
            E[v2x][v0y]+=-A02[1][0]+A21[0][0]*A01[1][0]+
                    A21[0][1]*A01[1][1]-A20[0][1];
            E[v2x][v1x]+=-A12[0][0]-A21[0][0]+
                    A20[0][0]*A10[0][0]+A20[0][1]*A10[0][1];
            E[v2x][v1y]+=-A12[1][0]-A21[0][1]+
                    A20[0][0]*A10[1][0]+A20[0][1]*A10[1][1];
            E[v2x][v2x]+=1+A21[0][0]*A21[0][0]+A21[0][1]*A21[0][1]+
                    A20[0][0]*A20[0][0]+A20[0][1]*A20[0][1];
            E[v2x][v2y]+=A21[0][0]*A21[1][0]+A21[0][1]*A21[1][1]+
                    A20[0][0]*A20[1][0]+A20[0][1]*A20[1][1];
        }
        {// add constraints for E[v2y][.]
            E[v2y][v0x]+=-A02[0][1]+A21[1][0]*A01[0][0]+
                    A21[1][1]*A01[0][1]-A20[1][0];
            E[v2y][v0y]+=-A02[1][1]+A21[1][0]*A01[1][0]+
                    A21[1][1]*A01[1][1]-A20[1][1];
            E[v2y][v1x]+=-A12[0][1]-A21[1][0]+
                    A20[1][0]*A10[0][0]+A20[1][1]*A10[0][1];
            E[v2y][v1y]+=-A12[1][1]-A21[1][1]+
                    A20[1][0]*A10[1][0]+A20[1][1]*A10[1][1];
            E[v2y][v2x]+=A21[1][0]*A21[0][0]+A21[1][1]*A21[0][1]+
                    A20[1][0]*A20[0][0]+A20[1][1]*A20[0][1];
            E[v2y][v2y]+=1+A21[1][0]*A21[1][0]+A21[1][1]*A21[1][1]+
                    A20[1][0]*A20[1][0]+A20[1][1]*A20[1][1];
        }
    }

    /**
     * Fits [[a, w], [-w, a]] by least squares over the edge vectors v0-v1, v1-v2 and v2-v0 at the
     * current positions, then rewrites a and w as linear in the six vertex coordinates; T uses the
     * same layout as compute_T_old.
     */
    double[][][] compute_T(Vertex v0, Vertex v1, Vertex v2) {
        Vector2D u01=new Vector2D(v1, v0);
        Vector2D u12=new Vector2D(v2, v1);
        Vector2D u20=new Vector2D(v0, v2);
        double[][] A={
                {u01.x, u01.y},
                {u01.y, -u01.x},
                {u12.x, u12.y},
                {u12.y, -u12.x},
                {u20.x, u20.y},
                {u20.y, -u20.x}
        };
        double[][] AT=transpose(A);
        double[][] ATA_AT=multiply(inverse(multiply(AT, A)), AT);
        double[] da=ATA_AT[0];
        double[] dw=ATA_AT[1];
        // Each coordinate sits in two edges with opposite signs, so its weight is a difference of
        // two entries; for example a[0], for v0.x, is da[4] - da[0].
        double[] a={da[4]-da[0], da[5]-da[1],
                da[0]-da[2], da[1]-da[3],
                da[2]-da[4], da[3]-da[5]};
        double[] w={dw[4]-dw[0], dw[5]-dw[1],
                dw[0]-dw[2], dw[1]-dw[3],
                dw[2]-dw[4], dw[3]-dw[5]};
        double[][][] T=new double[2][2][6];
        for(int i=0; i<6; ++i) {
            T[0][0][i]=a[i];
            T[0][1][i]=w[i];
            T[1][0][i]=-w[i];
            T[1][1][i]=a[i];
        } // end of i
        return T;
    }

    /**
     * A starts as the edge-difference operator, with row 0 being x1 - x0, and subtracts T applied
     * to the edges at call time. E then receives A^T A on the face's six coordinates, whose global
     * indices are held in b.
     */
    void set_face_constraints(Vertex v0, Vertex v1, Vertex v2) {
        int[] b=new int[6];
        for(int i=0; i<2; ++i) {
            b[i]=v0.index*2+i;
            b[2+i]=v1.index*2+i;
            b[4+i]=v2.index*2+i;
        } // end of i for
        // compute A
        double[][][] T=compute_T(v0, v1, v2);
        double[][] A={
                {-1,0,1,0,0,0},
                {0,-1,0,1,0,0},
                {0,0,-1,0,1,0},
                {0,0,0,-1,0,1},
                {1,0,0,0,-1,0},
                {0,1,0,0,0,-1}
        };
        Vector2D vec01=new Vector2D(v0, v1);
        Vector2D vec12=new Vector2D(v1, v2);
        Vector2D vec20=new Vector2D(v2, v0);
        for(int i=0; i<6; ++i) {
            A[0][i]+=-(T[0][0][i]*vec01.x+T[0][1][i]*vec01.y);
            A[1][i]+=-(T[1][0][i]*vec01.x+T[1][1][i]*vec01.y);
            A[2][i]+=-(T[0][0][i]*vec12.x+T[0][1][i]*vec12.y);
            A[3][i]+=-(T[1][0][i]*vec12.x+T[1][1][i]*vec12.y);
            A[4][i]+=-(T[0][0][i]*vec20.x+T[0][1][i]*vec20.y);
            A[5][i]+=-(T[1][0][i]*vec20.x+T[1][1][i]*vec20.y);
        } // end of i
        // accumulate A^T * A into E
        for(int i=0; i<6; ++i) {
            for(int j=0; j<6; ++j) {
                for(int k=0; k<6; ++k) {
                    E[b[i]][b[j]]+=A[k][i]*A[k][j];
                } // end of k
            } // end of j
        } // end of i
        // Rewrites matrix.txt after each face, so the file ends up holding the finished E.
        store(E, "matrix.txt");
    }

    /**
     * Also records n_vertices. Like initialize_E, it replaces E entirely, so whichever of the two
     * ran last defines the energy that compile uses.
     */
    public void initialize_E_laplacian() {
        mesh.set_indices();
        n_vertices=mesh.vertices.size();
        E=new double[n_vertices*2][n_vertices*2];
        for(int i=0; i<mesh.faces.size(); ++i) {
            Face face=(Face)mesh.faces.elementAt(i);
            Vertex v0=face.get_vertex(0);
            Vertex v1=face.get_vertex(1);
            Vertex v2=face.get_vertex(2);
            set_face_constraints(v0, v1, v2);
        } // end of i
    }

    /**
     * Returns null, after printing the exception, when factoring throws.
     */
    public DoubleLU construct_doubleLU(double[][] A) {
        DoubleLU doubleLU=null;
        try {
            doubleLU=new DoubleLU(A);
        } catch(Exception e) {
            System.out.println("Solve failed! " + e);
        }
        return doubleLU;
    }

    /**
     * Solve A*x = b
     */
    public double[] solve_linear_system(double[][] A, double[] b) {
        // Stays null, after the exception is printed, when DoubleMatrix.solve throws.
        double[] x=null;
        try {
            x=DoubleMatrix.solve(A, b);
        } catch(Exception e) {
            System.out.println("Solve failed! " + e);
        }
        return x;
    }
}
