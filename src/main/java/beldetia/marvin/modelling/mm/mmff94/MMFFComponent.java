/*
 * Abstract base for one force-field term. Subclasses supply energy, first and second derivatives,
 * internal coordinates and a type, and addGradient turns the first derivatives into Cartesian
 * gradient contributions through the B-matrix lines.
 */
package beldetia.marvin.modelling.mm.mmff94;

import beldetia.marvin.modelling.linalg.JLinAlg;
import beldetia.marvin.modelling.linalg.internals.InternalCoordinate;

import java.text.DecimalFormat;

/**
 * The abstract base class for all MMFF94 components.
 * 
 * 
 */
public abstract class MMFFComponent {
	protected static final DecimalFormat df = new DecimalFormat("0.000");
	
	protected FFFunctions function = new FFFunctions();
	protected InternalCoordinate.BMatrixLine[] bMatrixLine;

	/**
	 * Scratch arrays reused by addGradient; they hold only the values of the last call.
	 */
	private double[] derivatives;
    private int atomIndices[];
    private double scaledLine[];


    public abstract double getEnergy();
    public abstract double[] getDerivative();
    public abstract double getSecDerivative();

    /**
     * Adds the derivatives to the cartesian gradient array using the B matrix lines.
     * @param  gradient the cartesian gradient array
     */
    public void addGradient(double[] gradient) {
        // Derivative i pairs with internal coordinate i and B-matrix line i. The line is scaled by
        // the derivative, and its block j of three values is added to the x, y, z slots of atom
        // atomIndices[j]. Example: block j=1 for atom 5 adds scaledLine[3..5] into
        // gradient[15..17].
        derivatives = getDerivative();

        for (int i = 0; i < derivatives.length; i++) {
            atomIndices = getInternalCoordinates()[i].getAtomIndeces();
            scaledLine = JLinAlg.VectScale(getBMatrixLine()[i].getLineArray(), derivatives[i]);

            for (int j = 0; j < atomIndices.length; j++) {
                JLinAlg.VectAdd(3, scaledLine, (3 * j), gradient, (3 * atomIndices[j]), gradient, (3 * atomIndices[j]));
            }
        }
    }

	public abstract InternalCoordinate[] getInternalCoordinates();
	
	public InternalCoordinate.BMatrixLine[] getBMatrixLine() {
		return bMatrixLine;
	}
	
	public abstract int getType();
	
	@Override
	public abstract String toString();

}
