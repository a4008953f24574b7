package beldetia.marvin.modelling.util;

/**
 * Small numeric utilities.
 */
public class U {

    /**
     * Returns false for NaN and infinite values.
     */
    public static boolean isDoubleOK(double d) {
        return !Double.isNaN(d) && !Double.isInfinite(d);
    }

    /**
     * Returns false if any entry is NaN or infinite.
     */
    public static boolean isDoubleOK(double[] d) {
        for (double v : d) {
            if (!isDoubleOK(v)) {
                return false;
            }
        }
        return true;
    }
}
