package beldetia.marvin.modelling.mm.mmff94;

import beldetia.marvin.modelling.linalg.JLinAlg;
import beldetia.marvin.modelling.linalg.internals.InternalCoordinate;

import java.util.List;

/**
 * Stores generic informations about Non Bonded Components (electrostatics and vanDerWaals) 
 * and contains some useful methods to facilitate handling a component.
 */
public abstract class NonBondedComponent extends MMFFComponent {
        
    protected double radius; //R_{IJ}
    protected double energy = 0.;
    protected double[] gradient = null;
    protected double[] crd = null;
    /**
     * Flat coordinate positions, three times the atom index. After getDist they point at the z
     * entries.
     */
    int indexA; //abs pos (3x)
    int indexB;
    private double deltaX;
    private double deltaY;
    private double deltaZ;
    
    protected MMFFMolecule mol;
    private double distance;
    /**
     * The pairs {a, b, separation} that the component sums: those with an active atom, and those
     * without, whose energy is frozen.
     */
    protected List<int[]> pairs;
    protected List<int[]> frozenPairs;
    
    
    public NonBondedComponent() {
    }
    
    public void init (MMFFMolecule mol, List<Integer> atoms) {
        this.mol = mol;
        initAtomArray(atoms);
    }
    
    protected abstract void initAtomArray(List<Integer> atoms);
    
    protected abstract double calcFrozenEnergy();
    
    /**
     * Return Cartesian distance  
     * @param id1 id of the first atom
     * @param id2 id of the second atom
     * @return cartesian distance
     */
    protected double getDist(int id1, int id2) {
        // Also stores the B-minus-A components and the distance, which computeUnitVector and
        // addDerivative read. Example: A at (0,0,0) and B at (3,4,0) give 5.
        this.indexA = 3*id1;
        this.indexB = 3*id2;
        this.deltaX = this.crd[indexB++]-this.crd[indexA++];
        this.deltaY = this.crd[indexB++]-this.crd[indexA++];
        this.deltaZ = this.crd[indexB]-this.crd[indexA];
        this.distance = Math.sqrt(deltaX*deltaX+deltaY*deltaY+deltaZ*deltaZ);
        return distance;
    }
    
    /**
     * Divides by the distance stored by the last getDist, so two atoms at the same position give
     * NaN entries.
     */
    private void computeUnitVector() {
        this.unitVector[0]=this.deltaX/distance;
        this.unitVector[1]=this.deltaY/distance;
        this.unitVector[2]=this.deltaZ/distance;
    }
    
    /**
     * Calculates the energy and the gradient of the component.
     */
    protected abstract void calc();
    
    /**
     * @return the energy, which is a function of cartesian atomic coordinates
     */
    public double getEnergy() {
        // Recomputed on every call, because calc runs each time.
        calc();
        return energy;
    }
    
    /**
     * @return the gradient vector of the energy in cartesian coordinates.
     */
    public double[] getDerivative() {
        return gradient;
    }

    /**
     * Not supported for non-bonded components.
     * @throws UnsupportedOperationException always
     */
    public double getSecDerivative() {
        throw new UnsupportedOperationException("Not supported!");
    }
    
    private double[] unitVector = new double[3];
    private int gradientIndexA;
    private int gradientIndexB;
    
    /**
     * Scales the unit vector from the last getDist by dist, adds it to the three entries of atom
     * ia and subtracts it from those of ib. getDist must run first for the same pair.
     */
    protected void addDerivative(double dist, int ia, int ib) {
        computeUnitVector();
        this.unitVector[0] *= dist;
        this.unitVector[1] *= dist;
        this.unitVector[2] *= dist;
        
        this.gradientIndexA=ia*3;
        this.gradientIndexB=ib*3;
        
        this.gradient[this.gradientIndexA++]+=this.unitVector[0];
        this.gradient[this.gradientIndexB++]-=this.unitVector[0];
        this.gradient[this.gradientIndexA++]+=this.unitVector[1];
        this.gradient[this.gradientIndexB++]-=this.unitVector[1];
        this.gradient[this.gradientIndexA]+=this.unitVector[2];
        this.gradient[this.gradientIndexB]-=this.unitVector[2];
        
    }
    
    /**
     * Returns the energy of a pair of atoms, the given number of bonds apart, and its derivative by
     * their distance: {E, dE/dR}.
     */
    protected abstract double[] getPairEnergy(int a, int b, int separation, double distance);

    /**
     * Sums the energies of the pairs at the current coordinates, and their gradient if asked.
     */
    protected double sumPairs(List<int[]> pairList, boolean withGradient) {
        crd = mol.getCoordinates();
        if (withGradient) {
            gradient = new double[crd.length];
        }
        double sum = 0;
        for (int[] p : pairList) {
            double[] e = getPairEnergy(p[0], p[1], p[2], getDist(p[0], p[1]));
            sum += e[0];
            if (withGradient) {
                addDerivative(-e[1], p[0], p[1]);
            }
        }
        return sum;
    }

    /**
     * Returns {E, dE/dR} of one pair at the current coordinates; zero for atoms less than three
     * bonds apart.
     */
    private double[] getPair(int a, int b) {
        crd = mol.getCoordinates();
        int separation = Tools.getSeparation(a, b, mol.getMolecule().getCtab());
        return separation < 3 ? new double[2] : getPairEnergy(a, b, separation, getDist(a, b));
    }

    /**
     * Returns the energy of the pair of atoms a and b.
     */
    public double getE(int a, int b) {
        return getPair(a, b)[0];
    }

    /**
     * Returns the derivative of the pair's energy by the distance of the atoms.
     */
    public double getdE(int a, int b) {
        return getPair(a, b)[1];
    }

    /**
     * Non-bonded components are not built from internal coordinates.
     * @return null
     */
    public InternalCoordinate[] getInternalCoordinates() {
        return null;
    }

    /**
     * Adds the whole component gradient element by element, so its length must match the
     * molecule's gradient.
     */
    public void addGradient(double[] gradient) {
        JLinAlg.VectAdd(gradient, getDerivative(), gradient);
    }        
}
