// Replaces Visual Numerics' VisualNumerics.math.DoubleLU (LU factorization of a square double[][]).
// Hands on to Jama 1.0.3's Jama.LUDecomposition, which factorizes a copy of the matrix.
package VisualNumerics.math;

import Jama.LUDecomposition;
import Jama.Matrix;

public class DoubleLU {
    private final LUDecomposition lu;

    public DoubleLU(double[][] a) {
        lu = new LUDecomposition(new Matrix(a));
    }

    /** Solves a*x = b with the factorized a. */
    public double[] solve(double[] b) {
        return lu.solve(new Matrix(b, b.length)).getColumnPackedCopy();
    }
}
