package beldetia.marvin.modelling.mm.mmff94;

import beldetia.marvin.modelling.linalg.internals.InternalCoordinate;

/**
 * Out-of-plane bending term whose energy is multiplied by a scale factor that depends on the
 * linked AngleComponent.
 */
public class OutOfPlaneComponent extends MMFFComponent {
    
    private double koop;    //k_IJKL
    private InternalCoordinate[] internalCoordinates = 
        new InternalCoordinate[2];
    private AngleComponent angleComponent;
    private double energy;
    /**
     * Entry 0 is the derivative with respect to the out-of-plane coordinate and entry 1 with
     * respect to the angle coordinate, matching bMatrixLine 0 and 1.
     */
    private double[] derivative = new double[2];
    private double angle;
    private double outOfPlaneAngle;

    public OutOfPlaneComponent() {}

    
    /**
     * gives actual value of the <code>koop</code> property.
     * @return <code>koop</code> property.
     */
    public double getKoop() {
        return this.koop;
    }
    /**
     * sets a value for <code>koop</code> property.
     * @param koop new value for the <code>koop</code> property
     */
    public void setKoop(double koop) {
        this.koop = koop;
    }

    /**
     * {@inheritDoc}
     */
    public InternalCoordinate[] getInternalCoordinates() {
        return internalCoordinates;
    }

    /**
     * Sets an array containing the two internal coordinates. The first
     * element contains the out-of-plane angle, the second containing the 
     * angle between atoms i-j and i-k (i is the central atom).
     * Creates the new array holding the B-matrices of these InternalCoordinates.
     * @param internalCoordinates array containing the two internal coordinates.
     */
    public void setInternalCoordinates(InternalCoordinate[] internalCoordinates) {
        this.internalCoordinates = internalCoordinates;
        // A fresh two-line array, which calculate fills on every evaluation.
        this.bMatrixLine = new InternalCoordinate.BMatrixLine[2]; 
    }

    /**
     * Sets an AngleComponent which is used in the computation of the out-of-plane contribution.
     * @param ac AngleComponent which is used in the computation of the out-of-plane contribution.
     */
    public void setAngleComponent(AngleComponent ac) {
        // Must be set before getEnergy, because calculate reads both the value and the B-matrix
        // line from it.
        this.angleComponent = ac;
    }
    
    private double referenceAngle = 2.96705972839036;
    private double scale;
    /**
     * computes the values of <code>energy</code> and <code>derivative</code>
     */
    private void calculate() {
        // Product rule. The out-of-plane derivative is multiplied by the scale, and the angle
        // derivative multiplies the unscaled energy by the scale's gradient.
        this.angle = this.angleComponent.value;
        this.outOfPlaneAngle = this.internalCoordinates[0].getValue();
        this.bMatrixLine[0] = this.internalCoordinates[0].getBMatrixLine();
        this.bMatrixLine[1] = this.angleComponent.getBMatrixLine()[0];
    
        this.scale = this.function.scale(this.angle -referenceAngle, Math.PI -referenceAngle);

        this.energy = 
            this.function.corrOutOfPlaneBending(this.koop, this.outOfPlaneAngle);
        this.derivative[0] = 
            this.function.corrOutOfPlaneBendingDer(this.koop, this.outOfPlaneAngle) *this.scale;
        this.derivative[1] = energy*
            this.function.scaleGrad(angle-referenceAngle, Math.PI-referenceAngle);
        // Must stay after derivative[1], which needs the energy before scaling.
        this.energy *= this.scale;
    }
    
    /**
     * {@inheritDoc}
     */
    public double getEnergy() {
        this.calculate();
        return this.energy;
    }

    /**
     * {@inheritDoc}
     */
    public double[] getDerivative() {
        // Holds the values from the last getEnergy call; call that first after the coordinates
        // change.
        return this.derivative;
    }

    /**
     * Returns the second derivative of the out-of-plane term.
     * @return the second derivative.
     */
    public double getSecDerivative() {
        // Returns the unscaled second derivative; the angle scale factor is not applied.
        return function.
            outOfPlaneBendingSecDer(this.koop, this.internalCoordinates[0].getValue());
    }

    /* (non-Javadoc)
     * @see beldetia.marvin.modelling.mm.mmff94.MMFFComponent#getType()
     */
    public int getType() {
        return MMFF94.OUT_OF_PLANE;
    }
    
    public String toString() {
        StringBuffer s = new StringBuffer("Out of plane: ");
        int[] i = this.internalCoordinates[0].getAtomIndeces();
        s.append(i[0]+" "+i[1]+" "+i[2]+" "+i[3]+" = ");
        s.append(df.format(Math.toDegrees(this.internalCoordinates[0].getValue()))+ "; ");
        s.append("koop: "+df.format(this.koop)+"; ");
        s.append("E: "+df.format(this.getEnergy()));
        return s.toString();
    }
}
