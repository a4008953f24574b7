/*
 * Evaluates one bond angle's bending energy from its single internal coordinate. getEnergy stores
 * the coordinate's current angle in value and its B-matrix line in bMatrixLine[0]. It then applies
 * the linear or the non-linear bending function with ka and theta0. getDerivative and
 * getSecDerivative reuse the cached value without reading the coordinate again, so they describe
 * the geometry of the last getEnergy call.
 */
package beldetia.marvin.modelling.mm.mmff94;

import beldetia.marvin.modelling.linalg.internals.InternalCoordinate;

/**
 * Angle bending term of one bond angle; at a linear centre MMFF94's linear form is used.
 */
public class AngleComponent extends MMFFComponent {

    private final InternalCoordinate[] internalCoordinates;
    private final double ka; //k_a
    private final double theta0;
    private final boolean linear;
    /**
     * The current angle, refreshed by getEnergy; stretch-bend and out-of-plane terms read it.
     */
    double value;

    public AngleComponent(InternalCoordinate ic, double ka, double theta0, boolean linear) {
        this.internalCoordinates = new InternalCoordinate[]{ic};
        // The inherited array has one slot because this term depends on exactly one internal
        // coordinate.
        this.bMatrixLine = new InternalCoordinate.BMatrixLine[1];
        this.ka = ka;
        this.theta0 = theta0;
        this.linear = linear;
        // Running getEnergy here fills value and bMatrixLine, so the derivatives are usable before
        // any outside energy call.
        getEnergy();
    }

    public double getTheta0() {
        return theta0;
    }

    public double getEnergy() {
        value = internalCoordinates[0].getValue();
        bMatrixLine[0] = internalCoordinates[0].getBMatrixLine();
        return linear ? function.linearAngleBending(ka, value) : function.corrAngleBending(ka, value, theta0);
    }

    public double[] getDerivative() {
        // The single entry is dE/dtheta at the cached angle and pairs with bMatrixLine[0] to give
        // the Cartesian gradient.
        return new double[]{linear ? function.linearAngleBendingDer(ka, value) : function.corrAngleBendingDer(ka, value, theta0)};
    }

    public double getSecDerivative() {
        // The non-linear case calls angleBendingSecDer, while getEnergy and getDerivative use the
        // corr variants.
        return linear ? function.linearAngleBendingSecDer(ka, value) : function.angleBendingSecDer(ka, value, theta0);
    }

    public InternalCoordinate[] getInternalCoordinates() {
        return internalCoordinates;
    }

    public int getType() {
        return MMFF94.ANGLE_BENDING;
    }

    public String toString() {
        int[] i = internalCoordinates[0].getAtomIndeces();
        // theta0 is stored in radians and converted to degrees only for display; the getEnergy
        // call also refreshes value and bMatrixLine.
        return "Angle: " + i[0] + " " + i[1] + " " + i[2] + " = " + df.format(Math.toDegrees(internalCoordinates[0].getValue()))
            + "; Eq.: " + df.format(Math.toDegrees(theta0)) + "; ka: " + df.format(ka) + "; E: " + df.format(getEnergy());
    }
}
