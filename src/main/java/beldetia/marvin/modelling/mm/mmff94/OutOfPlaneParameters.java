/*
 * Holds one out-of-plane parameter record (the i, j, k, l fields, a koop force constant and a
 * source string) and turns it into an OutOfPlaneComponent for a given out-of-plane internal
 * coordinate. Building the component pairs that coordinate with the molecule's existing angle
 * component over the same three atoms, so the out-of-plane term shares that angle's value and
 * B-matrix line.
 */
package beldetia.marvin.modelling.mm.mmff94;

import beldetia.marvin.modelling.linalg.internals.InternalCoordinate;

public class OutOfPlaneParameters extends MultipleFFComponentProvider 
                                  implements FFComponentProvider {
    
    private int i;
    private int j;
    private int k;
    private int l;
    private double koop;
    private String source;
    
    public OutOfPlaneParameters() {
        super();
    }
    
    public int getI() {
        return this.i;
    }

    public void setI(int i) {
        this.i = i;
    }

    public int getJ() {
        return this.j;
    }

    public void setJ(int j) {
        this.j = j;
    }

    public int getK() {
        return this.k;
    }

    public void setK(int k) {
        this.k = k;
    }

    public int getL() {
        return this.l;
    }

    public void setL(int l) {
        this.l = l;
    }

    public double getKoop() {
        return this.koop;
    }

    public void setKoop(double koop) {
        this.koop = koop;
    }

    public String getSource() {
        return this.source;
    }

    public void setSource(String source) {
        this.source = source;
    }
    
    public MMFFComponent getComponent(InternalCoordinate ic, MMFFMolecule molecule) {
        ic.getCartesianCoordinates();
        
        int[] indeces = ic.getAtomIndeces();
        
        InternalCoordinate[] internalCoordinates = 
            new InternalCoordinate[2];
        
        // The angle must already be among the molecule's angle components, active or frozen, or
        // findAngleComponent throws IllegalArgumentException.
        AngleComponent angleComponent = findAngleComponent(molecule, indeces);
        
        internalCoordinates[0] = ic;
        // The second internal coordinate is the angle component's own object, not a new one, so
        // both terms see the same geometry.
        internalCoordinates[1] = angleComponent.getInternalCoordinates()[0];
        
        OutOfPlaneComponent outOfPlane = new OutOfPlaneComponent();
        outOfPlane.setKoop(this.koop);
        outOfPlane.setAngleComponent(angleComponent);
        outOfPlane.setInternalCoordinates(internalCoordinates);
        
        return outOfPlane;
    }

    /**
     * get the appropriate angle component which originates from a real internal coordinate
     * @param molecule the MMFFMolecule
     * @param indeces array containing the serial numbers of the atoms
     * @return AngleComponent
     */
    private AngleComponent findAngleComponent(MMFFMolecule molecule, int[] indeces) {
        // Both calls cache their arrays and build them in the same order, so row i of angInd holds
        // the atoms of angles[i].
        MMFFComponent[] angles = molecule.getMMFFCompArray(MMFF94.ANGLE_BENDING);
        int[][] angInd = molecule.getMMFFCompIndeces(MMFF94.ANGLE_BENDING);
        // Ends match in either order: for indeces {2, 1, 5} the angle stored as {5, 1, 2} is
        // returned.
        for (int i=0; i<angles.length; i++) {
            // same central atom and same end atoms in either order
            if ( indeces[1]==angInd[i][1] &&
                    ((indeces[0]==angInd[i][0] && indeces[2]==angInd[i][2]) ||
                    (indeces[0]==angInd[i][2] && indeces[2]==angInd[i][0]))) {
                return (AngleComponent) angles[i];
            }            
        }
        // The message lists only the three atoms that were searched for.
        throw new IllegalArgumentException(indeces[0]+" "+indeces[1]+" "+indeces[2]);
    }

    /**
     * Not defined! MultipleComponentProvider
     * cannot provide optimal values of the parameter.
     */
    public double[] getOptimalValues() {
        return null;
    }
}
