/*
 * Computes the MMFF94 torsion energy of one dihedral coordinate from V1 to V3 through the
 * inherited function object, together with the first and second derivatives. getEnergy reads and
 * stores the coordinate's current value and B-matrix line, and both derivative methods reuse that
 * stored value. So getEnergy must run after each geometry change, before the derivatives are asked
 * for.
 */
package beldetia.marvin.modelling.mm.mmff94;

import beldetia.marvin.modelling.linalg.internals.InternalCoordinate;

/**
 * Torsion term of one dihedral angle.
 */
public class TorsionComponent extends MMFFComponent {

    private final InternalCoordinate[] internalCoordinates;
    private final double v1;
    private final double v2;
    private final double v3;
    /**
     * Dihedral in radians as of the last getEnergy call; 0 before the first call.
     */
    private double value;

    public TorsionComponent(InternalCoordinate ic, double v1, double v2, double v3) {
        this.internalCoordinates = new InternalCoordinate[]{ic};
        this.bMatrixLine = new InternalCoordinate.BMatrixLine[1];
        this.v1 = v1;
        this.v2 = v2;
        this.v3 = v3;
    }

    public double getEnergy() {
        value = internalCoordinates[0].getValue();
        bMatrixLine[0] = internalCoordinates[0].getBMatrixLine();
        return function.corrTorsion(v1, v2, v3, value);
    }

    public double[] getDerivative() {
        // One element, matching the single internal coordinate.
        return new double[]{function.corrTorsionDer(v1, v2, v3, value)};
    }

    public double getSecDerivative() {
        return function.torsionSecDer(v1, v2, v3, value);
    }

    public InternalCoordinate[] getInternalCoordinates() {
        return internalCoordinates;
    }

    public int getType() {
        return MMFF94.TORSION;
    }

    public String toString() {
        int[] i = internalCoordinates[0].getAtomIndeces();
        return "Torsion: " + i[0] + " " + i[1] + " " + i[2] + " " + i[3] + " = "
            + df.format(Math.toDegrees(internalCoordinates[0].getValue())) + "; V: {" + df.format(v1) + "; "
            + df.format(v2) + "; " + df.format(v3) + "}; E: " + df.format(getEnergy());
    }
}
