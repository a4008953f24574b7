/*
 * Evaluates one bond's stretching energy from its single internal coordinate, the bond length.
 * getEnergy caches the current length in value and the B-matrix line in bMatrixLine[0], then
 * applies the corrected stretching function with kb and r0. getDerivative and getSecDerivative use
 * the length from the last getEnergy call, so that call must follow any coordinate change.
 */
package beldetia.marvin.modelling.mm.mmff94;

import beldetia.marvin.modelling.linalg.internals.InternalCoordinate;

/**
 * Bond stretching term of one bond.
 */
public class BondComponent extends MMFFComponent {

    private final InternalCoordinate[] internalCoordinates;
    private final double kb; //k_b
    private final double r0;
    /**
     * The current bond length, refreshed by getEnergy; stretch-bend terms read it.
     */
    double value;

    public BondComponent(InternalCoordinate ic, double kb, double r0) {
        this.internalCoordinates = new InternalCoordinate[]{ic};
        this.bMatrixLine = new InternalCoordinate.BMatrixLine[1];
        this.kb = kb;
        this.r0 = r0;
        // Filling value and bMatrixLine here makes the derivatives valid right after construction.
        getEnergy();
    }

    public double getR0() {
        return r0;
    }

    public double getEnergy() {
        value = internalCoordinates[0].getValue();
        bMatrixLine[0] = internalCoordinates[0].getBMatrixLine();
        return function.corrBondStretching(kb, value, r0);
    }

    public double[] getDerivative() {
        // This is dE/dr, and multiplying it by bMatrixLine[0] gives the gradient for the two
        // bonded atoms' Cartesian coordinates.
        return new double[]{function.corrBondStretchingDer(kb, value, r0)};
    }

    public double getSecDerivative() {
        return function.bondStretchingSecDer(kb, value, r0);
    }

    public InternalCoordinate[] getInternalCoordinates() {
        return internalCoordinates;
    }

    public int getType() {
        return MMFF94.BOND_STRETCHING;
    }

    public String toString() {
        int[] i = internalCoordinates[0].getAtomIndeces();
        // This string reads the length again and calls getEnergy, which refreshes the cached value
        // as a side effect.
        return "Bond: " + i[0] + " " + i[1] + " = " + df.format(internalCoordinates[0].getValue()) + "; Eq.: "
            + df.format(r0) + "; kb: " + df.format(kb) + "; E: " + df.format(getEnergy());
    }
}
