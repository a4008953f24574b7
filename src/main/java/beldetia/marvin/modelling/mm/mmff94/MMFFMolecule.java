package beldetia.marvin.modelling.mm.mmff94;

import beldetia.formats.MolExporter;
import beldetia.marvin.modelling.linalg.internals.InternalCoordinateSystem;
import beldetia.marvin.modelling.util.U;
import beldetia.struc.Molecule;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

/**
 * A Molecule object containing only the necessary MMFF molecule properties.
 * Energy, gradient etc. could be calculated. It is possible to select a
 * subset of the atoms which will be used.
 */
public class MMFFMolecule {
    
    private Molecule molecule;
    private int[] atomicNumbers = null;
    private int[] atomTypes;
    public double[] formalCharges;
    double[] partialAtomCharges;
    /**
     * The bonds of the rings that the atom typing found MMFF94-aromatic, each as the lower atom
     * index times the atom count plus the higher.
     */
    private Set<Integer> aromaticBonds;
    Charges charges;
    VanDerWaals vanDerWaals;
        
    /**
     * Indices of the selected atoms in the order given. There are no duplicates and every value is
     * below the molecule's atom count.
     */
    private List<Integer> activeAtoms;
    
    private InternalCoordinateSystem intCoordSystem;
    
    //components of molecule, set at creation
    Vector<MMFFComponent> allComponents;
    /**
     * Energy from these components is summed once by calcFrozenEnergy instead of in updateEnergy.
     * Their bonds and angles still appear in getMMFFCompArray.
     */
    Vector<MMFFComponent> frozenComponents;
    
    //components to be used in MMFF calculations
    MMFFComponent[] usedComponents = null;
    
    //components by function for easier energy contribution queries
    Vector<MMFFComponent> bondComponents = null;
    Vector<MMFFComponent> angleComponents = null;
    Vector<MMFFComponent> torsionComponents = null;
    Vector<MMFFComponent> outOfPlaneComponents = null;
    Vector<MMFFComponent> stretchBendComponents = null;
    /**
     * Built on the first getMMFFCompArray call and then reused, so later changes to the component
     * vectors do not reach these arrays.
     */
    private MMFFComponent[] bondArray = null;
    private MMFFComponent[] angleArray = null;

    
    private double energy;
    private double[] gradient;
    /**
     * When true, the next getEnergy or getGradient recomputes energy and gradient. setCoordinates
     * sets it and updateEnergy clears it.
     */
    private boolean crdChanged;
    /**
     * Flat gradient positions of the active atoms, three per atom. Atom 2 maps to 6, 7 and 8.
     */
    private int[] gradientIndices; 
    private double frozenEnergy;
    /**
     * The same array is returned by every getGradient call and overwritten each time, so a caller
     * that keeps a result must copy it.
     */
    private double[] gradientResult;
    
    private boolean dummy = false;
    
    /**
     * Filled by getMMFFCompIndeces on first use. Row i holds the atoms of entry i of the cached
     * bond or angle array.
     */
    int[][] torsionIndices = null;
    private int[][] angleIndices = null;
    private int[][] bondIndices = null;
    
    /**
     * Returns the {@link Molecule} object of MMFF molecule.
     * @return The Molecule object.
     */
    public Molecule getMolecule() {
        return molecule;
    }
    
    public List<Integer> getActiveAtoms() {
        return activeAtoms;
    }
    
    /**
     * Returns the molecular mechanics energy of the molecule
     * @return the molecular mechanics energy of the molecule
     */
    public double getEnergy() {
        // The frozen part is only as current as the last calcFrozenEnergy call; it is not
        // recomputed here.
        updateEnergy();
        return energy+frozenEnergy;
    }
    
    /**
     * Returns the gradient array of the molecule
     * Only the active atoms' gradients will contribute to the gradient array.
     * @return the gradient array of the molecule 
     */
    public double[] getGradient() {
        updateEnergy();
        // Clearing first leaves the entries of inactive atoms at zero even though the full
        // gradient holds values for them.
        Arrays.fill(gradientResult, 0);
        for (int i=0; i<gradientIndices.length; i++) {
            gradientResult[gradientIndices[i]] = gradient[gradientIndices[i]];
        }
        return gradientResult;
    }
    
    /**
     * Returns the atom types
     * @return The atom types
     */
    public int[] getAtomTypes() {
        return atomTypes;
    }
    
    /** 
     * Set the mmff atom types
     * @param atomTypes The atom types 
     */
    public void setAtomTypes(int[] atomTypes) {
        this.atomTypes = atomTypes;
    }
    
    /**
     * Returns the formal charge of the given atom
     * @param atom The atom index
     * @return the formal charge of the atom 
     */
    public double getFormalCharge(int atom) {
        return formalCharges[atom];
    }
    
    /**
     * Set the formal charges of the atom.
     * @param formalCharges Array of the formal charges
     */
    public void setFormalCharges(double[] formalCharges) {
        this.formalCharges = formalCharges;
    }
    
    public void setAromaticBonds(Set<Integer> aromaticBonds) {
        this.aromaticBonds = aromaticBonds;
    }

    /**
     * Returns true if the two atoms are bonded in an MMFF94-aromatic ring.
     */
    public boolean isAromaticBond(int atomA, int atomB) {
        return aromaticBonds.contains(Math.min(atomA, atomB) * atomicNumbers.length + Math.max(atomA, atomB));
    }

    /**
     * Returns the partial atom charges (MMFF charges)
     * @return the partial atom charges
     */
    public double[] getPartialAtomCharges() {
        return this.partialAtomCharges;
    }

    public InternalCoordinateSystem getIntCoordSystem() {
        return intCoordSystem;
    }

    public double[] getCoordinates() {
        return intCoordSystem.getCartesianCoordinates();
    }
    
    /**
     * Only marks the cached energy as stale; recomputation waits for the next getEnergy or
     * getGradient. Always returns true.
     */
    public boolean setCoordinates(double[] coordinates) {
        intCoordSystem.setCartesianCoordinates(coordinates);
        setCrdChanged(true);
        return true;
    }

    public void setAllComponents(Vector<MMFFComponent> components) {
        this.allComponents = components;
    }
    
    public MMFFComponent[] getUsedComponents() {
        return this.usedComponents;
    }

    /**
     * Constructor
     * @param m Molecule
     * @param atoms Atoms to be used
     * @throws MMFF94Exception 
     */
    public MMFFMolecule(Molecule m, int[] atoms) throws MMFF94Exception {
        
        this.molecule = m;
        
        // if atoms is null, all atoms are used
        if (atoms==null) {
            atoms = new int[m.getAtomCount()];
            for (int i=0; i<atoms.length; i++) {
                atoms[i] = i;
            }
        }

        // A repeated index, or one at or beyond the atom count, throws IllegalArgumentException.
        // This gives each active atom exactly one block of three gradient slots.
        List list = new ArrayList();
        for (int i=0; i<atoms.length; i++) {
            if (list.contains(atoms[i]) || m.getAtomCount()<=atoms[i]) {
                throw new IllegalArgumentException("Duplicate or illegal atoms in active list.");
            }
            list.add(atoms[i]);
        }
        activeAtoms = list;
                
        // Three slots per active atom, e.g. atoms {0, 4} give 0, 1, 2, 12, 13, 14.
        gradientIndices = new int[list.size()*3];
        int i=0;
        for (int atom: atoms) {
            gradientIndices[i++] = atom*3;
            gradientIndices[i++] = atom*3+1;
            gradientIndices[i++] = atom*3+2;
        }
        
        // Created before init, which passes this object to the atom type array.
        this.bondComponents = new Vector<MMFFComponent>();
        this.angleComponents = new Vector<MMFFComponent>();
        this.torsionComponents = new Vector<MMFFComponent>();
        this.outOfPlaneComponents = new Vector<MMFFComponent>();
        this.stretchBendComponents = new Vector<MMFFComponent>();
        
        this.init();
    }
    
    
    /**
     * Constructor
     * @param m Molecule
     * @throws MMFF94Exception 
     */
    public MMFFMolecule(Molecule m) throws MMFF94Exception {
        this(m, null);
    }
    
    /**
     * Initializes the molecule object
     */
    private void init() throws MMFF94Exception {
        
        // Atomic numbers and both gradient buffers cover every atom of the molecule, not only the
        // active ones, with three gradient entries per atom.
        this.atomicNumbers = new int[this.molecule.getAtomCount()];
        for (int i=0; i<this.atomicNumbers.length; i++) {
            this.atomicNumbers[i] = this.molecule.getAtom(i).getAtno();
        }
        
        this.energy = 0;
        this.gradient = new double[3*this.molecule.getAtomCount()];
        this.gradientResult = new double[gradient.length];
        // Guarantees that the first energy query computes instead of returning the initial zero.
        this.setCrdChanged(true);
 
        this.intCoordSystem = new InternalCoordinateSystem();
        this.intCoordSystem.setCosAngleEnabled(true);
        this.intCoordSystem.setM(this.molecule);
        this.intCoordSystem.setLinearBondAngleLimit(Math.PI);
        
        //adds the mmff atom type to the mmff molecule
        MMFF94.getParameters().getFFAtomTypeArray().setMoleculeProp(this);
        
    }
    
    /**
     * Chooses which components updateEnergy evaluates. Bit n enables type 100+n, so bit 1 enables
     * angles (101). With exactly seven bits set, every component is taken without checking types.
     * The cached energy is not marked stale here.
     */
    public void setUsedComponents(BitSet components) {
        if (components.cardinality()==7) {
            this.usedComponents = new MMFFComponent[this.allComponents.size()];
            this.allComponents.toArray(this.usedComponents);
        } else {
            Vector<MMFFComponent> vector = new Vector<MMFFComponent>();
            for (int i=0; i<this.allComponents.size(); i++) {
                MMFFComponent component = this.allComponents.get(i);
                if (isUsed(components, component.getType())) {
                    vector.add(component);
                }
            }
            this.usedComponents = new MMFFComponent[vector.size()];
            vector.toArray(this.usedComponents);
        }
    }
    
    /**
     * Maps a component type to its bit, e.g. 103 to bit 3. A type below 100 gives a negative
     * index, which BitSet.get rejects with IndexOutOfBoundsException.
     */
    private boolean isUsed(BitSet components, int type) {
        return components.get(type-MMFF94.BOND_STRETCHING);
    }
    
    /**
     * Initializes the electrostatics of the molecule
     */
    void initElectrostatics() {
        // Charges must be initialized before partialAtomCharges is read from it. Both terms are
        // set up for the active atoms only.
        this.charges = new Charges();
        this.charges.init(this, this.activeAtoms);
        this.partialAtomCharges = this.charges.getPartialAtomCharges();
        this.vanDerWaals = new VanDerWaals();
        this.vanDerWaals.init(this, activeAtoms);
    }
    
    /**
     * Calculates the contribution of frozen atoms to the energy
     */
    public void calcFrozenEnergy() {
        // Needs frozenComponents to be set and initElectrostatics to have run, because charges and
        // vanDerWaals are used here.
        this.frozenEnergy = 0;
        for (MMFFComponent comp: this.frozenComponents) {
            this.frozenEnergy += comp.getEnergy();
        }
        this.frozenEnergy += this.charges.calcFrozenEnergy();
        this.frozenEnergy += this.vanDerWaals.calcFrozenEnergy();
    }
    
    /**
     * Updates the energy of the molecule.
     */
    private void updateEnergy() {
        // Energy and gradient are rebuilt from zero over usedComponents. Each component adds its
        // own contribution into the shared gradient.
        if (this.crdChanged) {
            energy = 0;
            for (int i=0; i<this.gradient.length; i++) {
                this.gradient[i] = 0;
            }
            for (int i=0; i<this.usedComponents.length; i++) {
                MMFFComponent comp = this.usedComponents[i];
                energy += comp.getEnergy();
                comp.addGradient(this.gradient);
            }

            // If the energy or any gradient entry fails the isDoubleOK check, every value becomes
            // NaN so that no partial result is reported.
            if (!U.isDoubleOK(energy) || !U.isDoubleOK(gradient)) {
                energy=Double.NaN;
                for (int i=0; i<gradient.length; i++) {
                    gradient[i]=Double.NaN;
                }
            }
            this.setCrdChanged(false);
        }
    }

    protected boolean isCrdChanged() {
        return crdChanged;
    }

    protected void setCrdChanged(boolean crdChanged) {
        this.crdChanged = crdChanged;
    }
    
    /**
     * Gives a vector of a specific mmff component  
     * @param type type of the component 
     * @return vector of the given components 
     */
    public Vector<MMFFComponent> getMMFFComponents(int type) {    
        // Any type outside 100 to 104 throws UnsupportedOperationException.
        switch (type) {
            case MMFF94.BOND_STRETCHING:
                return this.bondComponents;
            case MMFF94.ANGLE_BENDING:
                return this.angleComponents;
            case MMFF94.STRETCH_BENDING:
                return this.stretchBendComponents;
            case MMFF94.OUT_OF_PLANE:
                return this.outOfPlaneComponents;
            case MMFF94.TORSION:
                return this.torsionComponents;
            default:
                throw new UnsupportedOperationException("Invalid MMFF component type!");        
        }
    }

    /**
     * Gives an array of a specific mmff component
     * Currently only bond and angle is allowed. 
     * @param type type of the component 
     * @return array of the given components 
     */
    public MMFFComponent[] getMMFFCompArray(int type) {
        // The cached array lists the non-frozen components first, then frozen components of the
        // same type. It is built only on the first call.
        switch (type) {
            case MMFF94.BOND_STRETCHING:
                if (this.bondArray==null) {
                    Vector v = new Vector();
                    v.addAll(bondComponents);
                    for (MMFFComponent comp: this.frozenComponents){
                        if (comp.getType()==MMFF94.BOND_STRETCHING) {
                            v.add(comp);
                        }
                    }
                    this.bondArray = new MMFFComponent[v.size()];
                    v.toArray(bondArray);
                }
                return this.bondArray;
            case MMFF94.ANGLE_BENDING:
                if (this.angleArray==null) {
                    Vector v = new Vector();
                    v.addAll(angleComponents);
                    for (MMFFComponent comp: this.frozenComponents){
                        if (comp.getType()==MMFF94.ANGLE_BENDING) {
                            v.add(comp);
                        }
                    }
                    this.angleArray = new MMFFComponent[v.size()];
                    v.toArray(angleArray);
                }
                return this.angleArray;
            default:
                throw new UnsupportedOperationException("Invalid MMFF component type! Only BOND or ANGLE!");        
        }
    }

    /**
     * Row i holds the atom indices from the first internal coordinate of entry i in
     * getMMFFCompArray's array, which is built here if needed.
     */
    public int[][] getMMFFCompIndeces(int type) {
        switch (type) {
            case MMFF94.BOND_STRETCHING:
                if (bondIndices==null) {
                    MMFFComponent[] comps = getMMFFCompArray(MMFF94.BOND_STRETCHING);
                    this.bondIndices = new int[comps.length][2];
                    for(int i=0; i<comps.length; i++) {
                        MMFFComponent comp = comps[i];
                        this.bondIndices[i] = comp.getInternalCoordinates()[0].getAtomIndeces();
                    }
                }
                return this.bondIndices;
            case MMFF94.ANGLE_BENDING:
                if (angleIndices==null) {
                    MMFFComponent[] comps = getMMFFCompArray(MMFF94.ANGLE_BENDING);
                    this.angleIndices = new int[comps.length][3];
                    for(int i=0; i<comps.length; i++) {
                        MMFFComponent comp = comps[i];
                        this.angleIndices[i] = comp.getInternalCoordinates()[0].getAtomIndeces();
                    }
                }
                return this.angleIndices;
            default:
                throw new UnsupportedOperationException("Invalid MMFF component type! Only BOND or ANGLE!");        
        }
    }
    
    public String getLabelOfAtom(int atom) {
        return MMFF94.getParameters().getAtomTypeProp().getLabel(this.atomTypes[atom]);
    }
    
    /**
     * Matches the bond in either atom order and returns 0 when no listed bond joins the two atoms.
     * The bond array and bond indices must already exist.
     */
    public double getEqBondLength(int atomA, int atomB) {
        for (int i=0; i<bondArray.length; i++) {
            int ia = this.bondIndices[i][0];
            int ib = this.bondIndices[i][1];
            if ((atomA==ia && atomB==ib) || (atomA==ib && atomB==ia)) {
                BondComponent comp = (BondComponent) this.bondArray[i];
                return comp.getR0();
            }
        }
        return 0.;
    }
    
    public Charges getCharges() {
        return this.charges;
    }
    
    public VanDerWaals getVanDerWaals() {
        return this.vanDerWaals;
    }
    
    public double getElectr_E(int atomA, int atomB) {
        return this.charges.getE(atomA, atomB);
    }
    
    public double getElectr_dE(int atomA, int atomB) {
        return this.charges.getdE(atomA, atomB);
    }
    
    public double getVDW_E(int atomA, int atomB) {
        return this.vanDerWaals.getE(atomA, atomB);
    }
    
    public double getVDW_dE(int atomA, int atomB) {
        return this.vanDerWaals.getdE(atomA, atomB);
    }
    
    /**
     * prepares the molecule to be a dummy 
     * by this way every atom which will be added to this molecule will be a virtual atom
     */
    public void setDummy() {
        this.dummy = true;
    }
    
    public boolean isDummy() {
        return this.dummy;
    }

    public double[] getInitialHessianMatrix() {
        // Entry i is the second derivative of used component i. Non-bonded components throw from
        // getSecDerivative.
        double[] diagonalMatrix = new double[this.usedComponents.length-2];
        for (int i=0; i<diagonalMatrix.length; i++) {
            diagonalMatrix[i] = this.usedComponents[i].getSecDerivative();
        }
        return diagonalMatrix;
    }
    
    /** 
     * Lists the molecule, its atoms, the used components and the total energy.
     *  @return A string represents the molecule.
     */
    public String toString() {
        StringBuffer s = new StringBuffer("MMFF94 forcefield: \n");
        try {
            s.append("Molecule: "+ MolExporter.exportToFormat(molecule, "smiles"));
        } catch (IOException io) {
            s.append("Molecule: (IOException in SmilesImport)");
        }
        s.append("\n");
        for (int i=0; i<molecule.getAtomCount(); i++) {
            s.append("Atom: "+i+"; ATNO: "+molecule.getAtom(i).getAtno()+"; ");
            s.append("mmff type: "+atomTypes[i]+"; ");
            s.append("formal charge: "+formalCharges[i]+"; ");
            s.append("partial atom charge: "+partialAtomCharges[i]);
            s.append("\n");
        }
        for (MMFFComponent comp: usedComponents) {
            s.append(comp);
            if (!(comp instanceof Charges)) {
                s.append("\n");
            }
        }
        // getEnergy recomputes first if the coordinates changed since the last evaluation.
        s.append("Total MMFF energy: "+getEnergy()+"\n");
        return s.toString();
    }
}
