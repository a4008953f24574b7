package beldetia.marvin.modelling.linalg;

import beldetia.marvin.modelling.mm.mmff94.MMFF94;

/**
 * Minimizes a force field's function value (its scaled energy) by L-BFGS with a backtracking line
 * search, reading and writing the coordinates through the force field's variables.
 */
public class GradientOptimization {

    /**
     * Thrown when the function value or its gradient stops being a number.
     */
    public static class GradientOptimizationException extends Exception {

        private static final long serialVersionUID = 1L;

        public GradientOptimizationException(String message) {
            super(message);
        }
    }

    private static final int MEMORY = 8;
    private static final int MAX_ITERATIONS = 5000;
    /** The largest move of one coordinate in a step, in Angstrom. */
    private static final double MAX_MOVE = 0.3;

    private final MMFF94 function;
    private double gradientRMSLimit = 1e-4;

    public GradientOptimization(MMFF94 function) {
        this.function = function;
    }

    public void setGradientRMSLimit(double gradientRMSLimit) {
        this.gradientRMSLimit = gradientRMSLimit;
    }

    private double value() throws GradientOptimizationException {
        double f = function.getFunctionValue();
        if (Double.isNaN(f) || Double.isInfinite(f)) {
            throw new GradientOptimizationException("The function value is not a number");
        }
        return f;
    }

    private double[] gradient() throws GradientOptimizationException {
        double[] g = function.getFunctionGradient();
        if (Double.isNaN(dot(g, g)) || Double.isInfinite(dot(g, g))) {
            throw new GradientOptimizationException("The gradient is not a number");
        }
        return g;
    }

    private static double dot(double[] a, double[] b) {
        double sum = 0;
        for (int i = 0; i < a.length; i++) {
            sum += a[i] * b[i];
        }
        return sum;
    }

    /**
     * Returns true when the gradient's RMS over the atoms (of the length of each atom's gradient)
     * falls below the limit, false when the run stops otherwise: cancelled, no lower value found
     * along the search direction, or the iteration cap.
     */
    public boolean run() throws GradientOptimizationException {
        double[] x = function.getVariables().clone();
        int atoms = x.length / 3;
        double f = value();
        double[] g = gradient();
        double[][] s = new double[MEMORY][];
        double[][] y = new double[MEMORY][];
        int stored = 0;
        for (int iteration = 0; iteration < MAX_ITERATIONS; iteration++) {
            if (Math.sqrt(dot(g, g) / atoms) < gradientRMSLimit) {
                return true;
            }
            if (function.isCancelled()) {
                return false;
            }
            // two-loop recursion: d = -H g from the stored steps, newest first
            double[] d = g.clone();
            double[] alpha = new double[MEMORY];
            for (int m = stored - 1; m >= Math.max(0, stored - MEMORY); m--) {
                int i = m % MEMORY;
                alpha[i] = dot(s[i], d) / dot(y[i], s[i]);
                JLinAlg.VectAdd(d, JLinAlg.VectScale(y[i], -alpha[i]), d);
            }
            if (stored > 0) {
                int i = (stored - 1) % MEMORY;
                d = JLinAlg.VectScale(d, dot(s[i], y[i]) / dot(y[i], y[i]));
            }
            for (int m = Math.max(0, stored - MEMORY); m < stored; m++) {
                int i = m % MEMORY;
                double beta = dot(y[i], d) / dot(y[i], s[i]);
                JLinAlg.VectAdd(d, JLinAlg.VectScale(s[i], alpha[i] - beta), d);
            }
            d = JLinAlg.VectScale(d, -1);
            if (dot(d, g) >= 0) {
                d = JLinAlg.VectScale(g, -1);
                stored = 0;
            }
            double largest = 0;
            for (double v : d) {
                largest = Math.max(largest, Math.abs(v));
            }
            // backtracking line search: halve the step until the value falls enough
            double slope = dot(d, g);
            double step = Math.min(1, MAX_MOVE / largest);
            double[] xNew;
            double fNew;
            while (true) {
                xNew = x.clone();
                JLinAlg.VectAdd(xNew, JLinAlg.VectScale(d, step), xNew);
                function.setVariables(xNew);
                fNew = value();
                if (fNew <= f + 1e-4 * step * slope || step * largest < 1e-10) {
                    break;
                }
                step /= 2;
            }
            if (fNew > f + 1e-4 * step * slope) {
                // no lower value along d: retry once from steepest descent
                function.setVariables(x);
                if (stored == 0) {
                    return false;
                }
                stored = 0;
                continue;
            }
            double[] gNew = gradient();
            double[] sNew = JLinAlg.VectScale(d, step);
            double[] yNew = gNew.clone();
            JLinAlg.VectAdd(gNew, JLinAlg.VectScale(g, -1), yNew);
            if (dot(sNew, yNew) > 1e-20) {
                s[stored % MEMORY] = sNew;
                y[stored % MEMORY] = yNew;
                stored++;
            }
            x = xNew;
            f = fNew;
            g = gNew;
        }
        return false;
    }
}
