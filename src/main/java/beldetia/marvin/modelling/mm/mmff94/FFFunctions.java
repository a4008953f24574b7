/*
 * Each MMFF94 term gets an energy, a first-derivative and a second-derivative method, each taking
 * the force constants and the current and reference geometry. The class keeps no state, so one
 * instance can serve any number of components. Terms whose formulas work in degrees convert the
 * radian difference with DEG inside and then multiply the derivative by DEG once per order, so
 * callers pass and receive radian-based values.
 */
package beldetia.marvin.modelling.mm.mmff94;

/**
 * The MMFF94 energy functions and their derivatives. Energies are in kcal/mol; lengths are in
 * Angstrom and angles in radians, and derivatives are taken with respect to them, while the
 * formulas themselves take angle differences in degrees where MMFF94 does.
 */
public class FFFunctions {

    private static final double MDYNE = 143.9325;
    private static final double CS = -2;
    private static final double ANGLE = 0.043844;
    private static final double CB = -0.006981;
    private static final double STRETCH_BEND = 2.51210;
    private static final double DEG = 180 / Math.PI;

    public double corrBondStretching(double kb, double r, double r0) {
        double d = r - r0;
        // Quartic in d. Example: kb = 5 and d = 0.1 Angstrom give 359.83 * 0.01 * (1 - 0.2 +
        // 0.0233) = 2.963 kcal/mol.
        return MDYNE * kb / 2 * d * d * (1 + CS * d + 7.0 / 12 * CS * CS * d * d);
    }

    public double corrBondStretchingDer(double kb, double r, double r0) {
        double d = r - r0;
        // The factors 1.5 CS and 7/6 CS^2 come from differentiating d^2/2 (1 + CS d + 7/12 CS^2
        // d^2) term by term.
        return MDYNE * kb * d * (1 + 1.5 * CS * d + 7.0 / 6 * CS * CS * d * d);
    }

    public double bondStretchingSecDer(double kb, double r, double r0) {
        double d = r - r0;
        // Second derivative of the same polynomial; at d = 0 it reduces to MDYNE * kb.
        return MDYNE * kb * (1 + 3 * CS * d + 3.5 * CS * CS * d * d);
    }

    public double corrAngleBending(double ka, double theta, double theta0) {
        double d = (theta - theta0) * DEG;
        return ANGLE * ka / 2 * d * d * (1 + CB * d);
    }

    public double corrAngleBendingDer(double ka, double theta, double theta0) {
        double d = (theta - theta0) * DEG;
        // The trailing DEG is the chain-rule factor d(d)/d(theta), giving kcal/mol per radian.
        return ANGLE * ka * d * (1 + 1.5 * CB * d) * DEG;
    }

    public double angleBendingSecDer(double ka, double theta, double theta0) {
        double d = (theta - theta0) * DEG;
        // DEG appears squared because d is differentiated twice with respect to theta.
        return ANGLE * ka * (1 + 3 * CB * d) * DEG * DEG;
    }

    /**
     * The bending of an angle at a linear centre: 143.9325 ka (1 + cos theta).
     */
    public double linearAngleBending(double ka, double theta) {
        // The linear-centre terms use theta directly in radians, with no degree conversion.
        return MDYNE * ka * (1 + Math.cos(theta));
    }

    public double linearAngleBendingDer(double ka, double theta) {
        return -MDYNE * ka * Math.sin(theta);
    }

    public double linearAngleBendingSecDer(double ka, double theta) {
        return -MDYNE * ka * Math.cos(theta);
    }

    public double corrStretchBend(double kbaIJK, double kbaKJI, double rij, double rij0, double rkj, double rkj0,
                                  double theta, double theta0) {
        return STRETCH_BEND * (kbaIJK * (rij - rij0) + kbaKJI * (rkj - rkj0)) * (theta - theta0) * DEG;
    }

    /**
     * Returns the derivatives with respect to rij, rkj and theta.
     */
    public double[] corrStretchBendDer(double kbaIJK, double kbaKJI, double rij, double rij0, double rkj, double rkj0,
                                      double theta, double theta0) {
        double d = (theta - theta0) * DEG;
        // The order matches the arguments. The rij and rkj partials use the angle difference in
        // degrees, while the theta partial carries the bond-stretch sum times DEG.
        return new double[]{STRETCH_BEND * kbaIJK * d, STRETCH_BEND * kbaKJI * d,
            STRETCH_BEND * (kbaIJK * (rij - rij0) + kbaKJI * (rkj - rkj0)) * DEG};
    }

    public double corrOutOfPlaneBending(double koop, double chi) {
        double d = chi * DEG;
        return ANGLE * koop / 2 * d * d;
    }

    public double corrOutOfPlaneBendingDer(double koop, double chi) {
        // Equal to ANGLE koop (chi DEG) DEG, which is the degree-based derivative times the
        // chain-rule factor.
        return ANGLE * koop * chi * DEG * DEG;
    }

    public double outOfPlaneBendingSecDer(double koop, double chi) {
        return ANGLE * koop * DEG * DEG;
    }

    public double corrTorsion(double v1, double v2, double v3, double phi) {
        // phi is in radians. Example: at phi = pi every bracket is zero, so the energy is 0 for
        // any V1, V2 and V3.
        return 0.5 * (v1 * (1 + Math.cos(phi)) + v2 * (1 - Math.cos(2 * phi)) + v3 * (1 + Math.cos(3 * phi)));
    }

    public double corrTorsionDer(double v1, double v2, double v3, double phi) {
        return 0.5 * (-v1 * Math.sin(phi) + 2 * v2 * Math.sin(2 * phi) - 3 * v3 * Math.sin(3 * phi));
    }

    public double torsionSecDer(double v1, double v2, double v3, double phi) {
        return 0.5 * (-v1 * Math.cos(phi) + 4 * v2 * Math.cos(2 * phi) - 9 * v3 * Math.cos(3 * phi));
    }

    /**
     * 1 up to x = 0, falling smoothly to 0 at x = range.
     */
    public double scale(double x, double range) {
        double t = Math.max(0, Math.min(1, x / range));
        // Clamps t to [0, 1] and subtracts the smoothstep 3t^2 - 2t^3 from 1. Example: x = range /
        // 2 gives t = 0.5 and a result of 0.5.
        return 1 - t * t * (3 - 2 * t);
    }

    /**
     * The derivative of {@link #scale} with respect to x.
     */
    public double scaleGrad(double x, double range) {
        double t = Math.max(0, Math.min(1, x / range));
        // Zero wherever t is clamped. At x = range / 2 it is -1.5 / range.
        return -6 * t * (1 - t) / range;
    }
}
