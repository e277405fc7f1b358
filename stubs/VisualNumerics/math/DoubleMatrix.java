// Replaces Visual Numerics' VisualNumerics.math.DoubleMatrix (static operations on double[][]).
// Hands on to Jama 1.0.3's Jama.Matrix; every result is a new array, the arguments are left as they are.
package VisualNumerics.math;

import Jama.Matrix;

public class DoubleMatrix {
    public static double[][] inverse(double[][] a) {
        return new Matrix(a).inverse().getArray();
    }

    public static double[][] multiply(double[][] a, double[][] b) {
        return new Matrix(a).times(new Matrix(b)).getArray();
    }

    public static double[][] transpose(double[][] a) {
        return new Matrix(a).transpose().getArray();
    }

    /** Solves a*x = b. */
    public static double[] solve(double[][] a, double[] b) {
        return new Matrix(a).solve(new Matrix(b, b.length)).getColumnPackedCopy();
    }
}
