package beldetia.marvin.modelling.linalg;

/**
 * Vector operations on plain arrays.
 */
public class JLinAlg {

    /**
     * Returns a new array holding a times s.
     */
    public static double[] VectScale(double[] a, double s) {
        double[] c = new double[a.length];
        for (int i = 0; i < a.length; i++) {
            c[i] = a[i] * s;
        }
        return c;
    }

    /**
     * c[cOff + i] = a[aOff + i] + b[bOff + i] for i below n; c may be a or b.
     */
    public static void VectAdd(int n, double[] a, int aOff, double[] b, int bOff, double[] c, int cOff) {
        for (int i = 0; i < n; i++) {
            c[cOff + i] = a[aOff + i] + b[bOff + i];
        }
    }

    /**
     * c = a + b element by element; c may be a or b.
     */
    public static void VectAdd(double[] a, double[] b, double[] c) {
        VectAdd(a.length, a, 0, b, 0, c, 0);
    }
}
