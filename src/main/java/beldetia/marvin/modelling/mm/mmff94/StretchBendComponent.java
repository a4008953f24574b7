/*
 * Holds the parameters of one stretch-bend term (two force constants, two reference bond lengths,
 * a reference angle) and links it to the two bond components and the angle component it couples.
 * getEnergy reads their current values and B-matrix lines, then evaluates the energy through the
 * shared function object. getDerivative reuses the values cached by the latest getEnergy, so
 * getEnergy should run first at each geometry.
 */
package beldetia.marvin.modelling.mm.mmff94;

import beldetia.marvin.modelling.linalg.internals.InternalCoordinate;

public class StretchBendComponent extends MMFFComponent {
    
    private double kbaIJK; //k_{baIJK}
    private double kbaKJI; //k_{baKJI}
    private double rij0;  //r_{IJ}^0
    private double rkj0;  //r_{KJ}^0
    private double theta0; //ThetaIJK0
    
    /**
     * Index 0 is the I-J bond and index 1 is the K-J bond, matching rij and rkj in getEnergy.
     */
    private BondComponent[] bondComponents;
    private AngleComponent angleComponent;

    /**
     * toString reads slots 0 and 1 as bond lengths and slot 2 as the angle, taking the atom triple
     * from slot 2.
     */
    private InternalCoordinate[] internalCoordinates = new InternalCoordinate[3];
    private double rij;
    private double rkj;
    private double theta;
    
    public StretchBendComponent() {}

    public double getKbaIJK() {
        return this.kbaIJK;
    }

    public void setKbaIJK(double kbaIJK) {
        this.kbaIJK = kbaIJK;
    }

    public double getKbaKJI() {
        return this.kbaKJI;
    }

    public void setKbaKJI(double kbaKJI) {
        this.kbaKJI = kbaKJI;
    }

    public double getRij0() {
        return this.rij0;
    }

    public void setRij0(double rij0) {
        this.rij0 = rij0;
    }

    public double getRkj0() {
        return this.rkj0;
    }

    public void setRkj0(double rkj0) {
        this.rkj0 = rkj0;
    }

    public double getTheta0() {
        return this.theta0;
    }

    public void setTheta0(double theta0) {
        this.theta0 = theta0;
    }

    public InternalCoordinate[] getInternalCoordinates() {
        return internalCoordinates;
    }

    public void setInternalCoordinates(
            InternalCoordinate[] internalCoordinates) {
        this.internalCoordinates = internalCoordinates;
        // Allocates the three slots that getEnergy fills: both bonds first, then the angle.
        this.bMatrixLine = new InternalCoordinate.BMatrixLine[3];
    }

    /**
     * Sets the bond and angle components the stretch-bend term is built from.
     * @param bondComponents the two bond components
     * @param angleComponent the angle component
     */
    public void setComponents(BondComponent[] bondComponents, AngleComponent angleComponent) {
        this.bondComponents = bondComponents;
        this.angleComponent = angleComponent;
    }
    
    /**
     * Returns the derivative of the stretch-bend term with respect to
     * the two bond lengths and the angle.
     */
    public double[] getDerivative() {
        // Uses rij, rkj and theta as left by the last getEnergy. Before any getEnergy call they
        // are still 0.
        return this.function.
            corrStretchBendDer(this.kbaIJK, this.kbaKJI, this.rij, this.rij0, 
                               this.rkj, this.rkj0, this.theta, this.theta0);
    }

    public double getSecDerivative() {
        return 1;
    }

    /* (non-Javadoc)
     * @see beldetia.marvin.modelling.mm.mmff94.MMFFComponent#getEnergy()
     */
    public double getEnergy() {
        // Takes the values already held by the linked components instead of measuring the geometry
        // again. It also refreshes the cache that getDerivative relies on.
        this.rij = this.bondComponents[0].value;
        this.rkj = this.bondComponents[1].value;
        this.theta = this.angleComponent.value;
        this.bMatrixLine[0] = this.bondComponents[0].getBMatrixLine()[0];
        this.bMatrixLine[1] = this.bondComponents[1].getBMatrixLine()[0];
        this.bMatrixLine[2] = this.angleComponent.getBMatrixLine()[0];
        return this.function.corrStretchBend(this.kbaIJK, this.kbaKJI, this.rij, this.rij0, 
                this.rkj, this.rkj0, this.theta, this.theta0);
    }

    /* (non-Javadoc)
     * @see beldetia.marvin.modelling.mm.mmff94.MMFFComponent#getType()
     */
    public int getType() {
        return MMFF94.STRETCH_BENDING;
    }
    
    public String toString() {
        StringBuffer s = new StringBuffer("Stretch-bend: ");
        int[] i = this.internalCoordinates[2].getAtomIndeces();
        s.append(i[0]+" "+i[1]+" "+i[2]+" = ");
        s.append("{"+df.format(this.internalCoordinates[0].getValue())+"; ");
        s.append(df.format(this.internalCoordinates[1].getValue())+"; ");
        s.append(df.format(Math.toDegrees(this.internalCoordinates[2].getValue()))+"}; ");
        s.append("Eq.: {"+df.format(this.rij0)+"; "+df.format(this.rkj0)+"; "+df.format(Math.toDegrees(this.theta0))+"}; ");
        s.append("k: {"+df.format(this.kbaIJK)+"; "+df.format(this.kbaKJI)+"}; ");
        // Calling getEnergy here also refreshes the cached lengths and angle.
        s.append("E: "+df.format(this.getEnergy()));
        return s.toString();
    }
}
