/*
 * Wraps a molecule as an MMFFMolecule, builds its MMFF94 force-field terms from one shared
 * parameter set, and exposes energy, gradient and coordinates to a gradient optimizer.
 * init(Molecule) and init(Molecule, int[]) build the terms through createMMFFMolecule and
 * setupComponents, and store the result in mmffMolecule. Most other methods read mmffMolecule, so
 * one of these must succeed first. init(Molecule[]) fills the molecules list instead, and
 * getMolecules(true) points mmffMolecule at each entry in turn. Energy, gradient and initial
 * Hessian handed to the optimizer are multiplied by scaleForOptimizer, while getEnergy and
 * getForceFieldGradient return raw values.
 */
package beldetia.marvin.modelling.mm.mmff94;

import beldetia.calculations.clean.Cleaner;
import beldetia.marvin.modelling.linalg.GradientOptimization;
import beldetia.marvin.modelling.linalg.JLinAlg;
import beldetia.marvin.modelling.linalg.internals.InternalCoordinate;
import beldetia.marvin.modelling.mm.ForceField;
import beldetia.marvin.modelling.util.SimpleCanceller;
import beldetia.struc.Molecule;

import java.util.BitSet;
import java.util.List;
import java.util.Vector;

/**
 * Implementation of the MMFF94 force field.
 * 
 */
public class MMFF94 implements ForceField {

    /**
     * The type codes are offsets from BOND_STRETCHING: isEnabled, enable and disable subtract 100
     * to get a bit index, so BOND_STRETCHING is bit 0 and VAN_DER_WAALS is bit 6.
     */
    public static final int BOND_STRETCHING = 100;
    public static final int ANGLE_BENDING = 101;
    public static final int STRETCH_BENDING = 102;
    public static final int OUT_OF_PLANE = 103;
    public static final int TORSION = 104;
    public static final int COULOMB = 105;
    public static final int VAN_DER_WAALS = 106;
    public static final int DUMMY_ATOM = 0;

    /**
     * Multiplier applied by getFunctionValue, getFunctionGradient and getInitialHessianMatrix, so
     * the optimizer sees energy, gradient and Hessian scaled by the same factor.
     */
    private double scaleForOptimizer = 0.0015936001019904065;
    /**
     * Limit used by the no-argument optimize(); setGradientRMSLimit changes it.
     */
    private double gradientRMSLimit = 0.0001;
    /**
     * One parameter set serves every instance; setupComponents locks on it while looking up terms.
     */
    private final static Parameters MMFF94_PARAMETERS = Parameters.getMMFFParameters();
    /**
     * Stays null unless init(Molecule[]) ran; getMolecules uses null to detect single-molecule
     * use.
     */
    private Vector<MMFFMolecule> molecules = null;
    /**
     * Molecule read by the energy, gradient and coordinate methods; it is set by the
     * single-molecule init and reassigned by getMolecules(true).
     */
    private MMFFMolecule mmffMolecule;

    /**
     * Set only when init(Molecule, int[]) succeeds, and not reset by a later failed init.
     */
    private boolean initialized = false;
	
    private BitSet enabledComponents = new BitSet();
    private SimpleCanceller canceller = null;
	
    private boolean forceFieldCorrupted = false;
	
    public MMFF94() {
        // A new instance starts with all seven energy components enabled.
        enableAllEnergyComp();
    }

    /**
     * Returns the parameters of MMFF94 force field.
     */
    public synchronized static Parameters getParameters() {
        return MMFF94_PARAMETERS;		
    }

    /**
     * Initializes the MMFFCalculator with the specified structures.
     * @param mols the molecules to set up
     */
    public boolean init(Molecule[] mols) {
        // Each call replaces the list. If a later molecule fails, the method returns false and the
        // list keeps the molecules built before it. This form sets neither mmffMolecule nor
        // initialized.
        molecules = new Vector<MMFFMolecule>();
        for (int i = 0; i < mols.length; i++) {
            try {
                molecules.add(createMMFFMolecule(mols[i], null));
            } catch (MMFF94Exception ex) {
                return false;
            }
        }

        return true;
    }

    /**
     * Initializes the MMFFCalculator with the specified structure and atom filter.
     * @param molecule the molecule to set up
     * @param activeAtoms the indices of the active atoms
     */
    public boolean init(Molecule molecule, int[] activeAtoms) {
        // Any exception, not only MMFF94Exception, is printed and turned into false; mmffMolecule
        // then keeps its previous value.
        try {
            mmffMolecule = createMMFFMolecule(molecule, activeAtoms);
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }

        initialized = true;

        return true;
    }

    /**
     * Initializes the MMFFCalculator with the specified structure.
     * @param molecule the molecule to set up
     */
    @Override
    public boolean init(Molecule molecule) {
        return init(molecule, null);
    }

    private MMFFMolecule createMMFFMolecule(Molecule molecule, int[] activeAtoms) throws MMFF94Exception {
        // Null and empty molecules are rejected before an MMFFMolecule is constructed.
        if (molecule == null) {
            throw new MMFF94Exception("Molecule is null!");
        }
        if (molecule.isEmpty()) {
            throw new MMFF94Exception("Empty molecule!");
        }

        MMFFMolecule mol = new MMFFMolecule(molecule, activeAtoms);
        // Terms are built before the enabled-component bitset is attached to the molecule.
        setupComponents(mol);
        mol.setUsedComponents(this.enabledComponents);
        return mol;
    }

    /**
     * Enables the calculation of all energy components.
     */	
    public void enableAllEnergyComp() {
        // set(0, 7) sets bits 0 to 6, one for each type constant from BOND_STRETCHING (100) to
        // VAN_DER_WAALS (106).
        enabledComponents.set(0, 7);
    }

    /**
     * Returns the bitset containing the enabled components.
     */
    public BitSet getEnabledComponent() {
        // Returns the instance's own bitset rather than a copy, so changing it changes what
        // isEnabled reports and what later-built molecules receive.
        return enabledComponents;
    }
	
    /**
     * Returns true if the energy component defined by the BOND_STRETCHING, ANGLE_BENDING,
     * STRETCH_BENDING, OUT_OF_PLANE, TORSION, COULOMB or VAN_DER_WAALS type is enabled.
     * Otherwise returns false.
     */	
    public boolean isEnabled(int type){
        // Example: isEnabled(TORSION) reads bit 104 - 100 = 4. A type below 100 gives a negative
        // index, on which BitSet throws IndexOutOfBoundsException.
        return enabledComponents.get(type - BOND_STRETCHING);
    }	
	
    /**
     * Enables the energy component defined by the BOND_STRETCHING, ANGLE_BENDING,
     * STRETCH_BENDING, OUT_OF_PLANE, TORSION, COULOMB or VAN_DER_WAALS type.
     */	
    public void enable(int type){
        enabledComponents.set(type - BOND_STRETCHING, true);
    }
	
    /**
     * Disables the energy component defined by the BOND_STRETCHING, ANGLE_BENDING,
     * STRETCH_BENDING, OUT_OF_PLANE, TORSION, COULOMB or VAN_DER_WAALS type.
     */	
    public void disable(int type){
        enabledComponents.set(type - BOND_STRETCHING, false);
    }

    @Override
    public void disableEnergyComponent(BitSet energyComponentIndexList) {
        throw new UnsupportedOperationException("Not supported!");
    }	

    /**
     * Linear scan: ar[i] is autoboxed and compared by value. An empty ar gives false.
     */
    private boolean containsAny(int[] ar, List<Integer> v){
        for (int i = 0; i < ar.length; i++) {
            if (v.contains(ar[i])) {
                return true;
            }
        }
        return false;
    }
	
    /**
     * Builds every force-field term while holding the shared parameters. A term goes into its
     * per-kind list (bondComponents, angleComponents, torsionComponents, outOfPlaneComponents,
     * stretchBendComponents) if any of its atoms is active; otherwise it goes into frozenComponents. Torsion and out-of-plane coordinates with no
     * parameter are removed, as are coordinate types not handled here.
     */
    private Vector<MMFFComponent> setupComponents(MMFFMolecule mmff) throws MMFF94Exception{
        // The lock on the shared parameters keeps concurrent builds from interleaving their
        // lookups.
        synchronized (MMFF94_PARAMETERS) {
            List<Integer> act = mmff.getActiveAtoms();
            mmff.allComponents = new Vector<MMFFComponent>();
            mmff.frozenComponents = new Vector<MMFFComponent>();
		
            // The loop walks this array, fetched once, while the cases below remove entries from
            // the coordinate system itself.
            InternalCoordinate[] ics = mmff.getIntCoordSystem().getInternalCoordinates();
            for (int i = 0; i < ics.length; i++) {
                int[] indexes = ics[i].getAtomIndeces();
                // Codes follow the case labels: 1 bond, 2 angle, 6 linear angle, 3 torsion, 4
                // out-of-plane. Every other type is dropped from the coordinate system.
                switch (ics[i].getType()) {
                //bond par
                case 1: {
                    FFComponentProvider fp = MMFF94_PARAMETERS.getBondHashMap().getParams(indexes, mmff);
                    // A missing bond parameter aborts the whole build; the single-molecule init
                    // reports it as false.
                    if (fp == null) {
                        throw new MMFF94Exception("This bond parameter is not specified! Indeces: " + indexes[0] + " " + indexes[1]);
                    }
                    MMFFComponent component = fp.getComponent(ics[i], mmff);
                    if (containsAny(indexes, act)) {
                        mmff.bondComponents.add(component);
                    } else {
                        mmff.frozenComponents.add(component);
                    }
                }
                break;
                //angle par
                case 2: {
                    int type = Tools.getAngleType(indexes, mmff);

                    FFComponentProvider fp = MMFF94_PARAMETERS.getAngleHashMap().getParams(type, indexes, mmff);
                    MMFFComponent ap = fp.getComponent(ics[i], mmff);

                    if (containsAny(indexes, act)) {
                        mmff.angleComponents.add(ap);
                    } else {
                        mmff.frozenComponents.add(ap);
                    }
                }
                break;
                //linear angle par
                case 6:{
                    // Linear angles use the same angle map and list as ordinary angles.
                    int type = Tools.getAngleType(indexes, mmff);

                    FFComponentProvider fp = MMFF94_PARAMETERS.getAngleHashMap().getParams(type, indexes, mmff);
                    MMFFComponent ap = fp.getComponent(ics[i], mmff);

                    if (containsAny(indexes, act)) {
                        mmff.angleComponents.add(ap);
                    } else {
                        mmff.frozenComponents.add(ap);
                    }
                }
                break;
                //torsion par
                case 3: {
                    int type = Tools.getTorsionType(indexes, mmff);

                    FFComponentProvider fp = MMFF94_PARAMETERS.getTorsionHashMap().getParams(type, indexes, mmff);

                    // A torsion without a parameter is removed from the coordinate system and adds
                    // no term; continue moves to the next coordinate.
                    if (fp == null) {
                        mmff.getIntCoordSystem().removeInternalCoordinate(ics[i]);
                        continue;
                    }

                    MMFFComponent tp = fp.getComponent(ics[i], mmff);

                    if (containsAny(indexes, act)) {
                        mmff.torsionComponents.add(tp);
                    } else {
                        mmff.frozenComponents.add(tp);
                    }
                }
                break;
                //out of plane par
                case 4: {
                    FFComponentProvider fp = MMFF94_PARAMETERS.getOutOfPlanHashMap().getParams(indexes, mmff);

                    if (fp != null) {
                        MMFFComponent oop = fp.getComponent(ics[i], mmff);
                    
                        if (containsAny(indexes, act)) {
                            mmff.outOfPlaneComponents.add(oop);
                        } else {
                            mmff.frozenComponents.add(oop);
                        }	
                    } else {
                        //no specific parameter: fall back to the one defined by the central atom type
                        fp = MMFF94_PARAMETERS.getOutOfPlanHashMap().getParams(0, Tools.getAtomType(indexes[1], mmff), 0, 0);
                        // indexes[1] is taken as the central atom; if even this lookup fails, the
                        // coordinate is removed.
                        if (fp != null) {
                            MMFFComponent oop = fp.getComponent(ics[i], mmff);
		
                            if (containsAny(indexes, act)) {
                                mmff.outOfPlaneComponents.add(oop);
                            } else {
                                mmff.frozenComponents.add(oop);
                            }
                        } else {
                            //no out of plane parameter at all
                            mmff.getIntCoordSystem().removeInternalCoordinate(ics[i]);
                        }
                    }
                }
                break;
                //other
                default: {
                    mmff.getIntCoordSystem().removeInternalCoordinate(ics[i]);
                }
                }

            }
		
            //setup stretch bend pars:
            InternalCoordinate[] angles = mmff.getIntCoordSystem().getInternalsForType(2);
            for (int i = 0; i < angles.length; i++) {
                // The parameter check comes before the ring test, so a missing parameter throws
                // even for an angle that the ring rule would skip.
                FFComponentProvider fp = MMFF94_PARAMETERS.getStretchBendHashMap().getParams(angles[i].getAtomIndeces(), mmff);					
                if (fp == null) {
                    throw new MMFF94Exception("A stretch bend parameter is not specified!");
                }
                int[] atmindices = angles[i].getAtomIndeces();
                		
                //skip stretch bend for angles of three-membered rings made of four-connected carbons
                int[][] ctab = mmff.getMolecule().getCtab();                
                // Example: in cyclopropane each ring carbon has two ring neighbours and two
                // hydrogens, so it has four ctab entries, and every ring angle is skipped.
                if (Tools.getRing(atmindices, mmff).length == 3
                    && mmff.getMolecule().getAtom(atmindices[0]).getAtno() == 6
                    && mmff.getMolecule().getAtom(atmindices[1]).getAtno() == 6
                    && mmff.getMolecule().getAtom(atmindices[2]).getAtno() == 6
                    && ctab[atmindices[0]].length == 4
                    && ctab[atmindices[1]].length == 4
                    && ctab[atmindices[2]].length == 4) {
                    continue;
                }
                // The stretch-bend type selects the typed lookup on the next line, which differs
                // from the untyped check above.
                int type = Tools.getStretchBendType(angles[i].getAtomIndeces(), mmff);
		
                MMFFComponent sb = MMFF94_PARAMETERS.getStretchBendHashMap().getParams(type, angles[i].getAtomIndeces(), mmff).getComponent(angles[i], mmff);
                if (containsAny(atmindices, act)) {
                    mmff.stretchBendComponents.add(sb);
                } else {
                    mmff.frozenComponents.add(sb);
                }
            }
		
            // allComponents collects only the terms that touch active atoms, in the order bonds, angles,
            // torsions, out-of-plane, stretch-bend.
            mmff.allComponents.addAll(mmff.bondComponents);
            mmff.allComponents.addAll(mmff.angleComponents);
            mmff.allComponents.addAll(mmff.torsionComponents);
            mmff.allComponents.addAll(mmff.outOfPlaneComponents);
            mmff.allComponents.addAll(mmff.stretchBendComponents);
		
            // After this call, the charges and vanDerWaals components are appended last, so
            // allComponents ends with them after the five bonded lists.
            mmff.initElectrostatics();
            // The frozen energy is computed after allComponents holds the active terms and before
            // charges and vanDerWaals are appended.
            mmff.calcFrozenEnergy();

            mmff.allComponents.add(mmff.charges);
            mmff.allComponents.add(mmff.vanDerWaals);
	
            // createMMFFMolecule ignores this return value; callers read the lists on the
            // molecule.
            return mmff.allComponents;
	}
    }

    /**
     * Uses the instance's limit, 0.0001 unless changed by setGradientRMSLimit.
     */
    public boolean optimize() throws GradientOptimization.GradientOptimizationException {
        return optimize(gradientRMSLimit);
    }

    /**
     * Optimizes the system with gradient optimization.
     * 
     * @param gradientRMSLimit the gradient RMS limit of the optimization
     * @return the result of the optimization run
     * @throws beldetia.marvin.modelling.linalg.GradientOptimization.GradientOptimizationException 
     */
    public boolean optimize(double gradientRMSLimit) throws GradientOptimization.GradientOptimizationException {
        // Needs a prior single-molecule init, because it reads mmffMolecule. A molecule below
        // three dimensions is cleaned to 3D and rebuilt, so its terms match the new coordinates.
        // The boolean from init is ignored, so after a failed rebuild the earlier mmffMolecule
        // stays in use.
        if (mmffMolecule.getMolecule().getDim() < 3) {
            Cleaner.clean(mmffMolecule.getMolecule(), 3, "[mmff94]");
            this.init(mmffMolecule.getMolecule());
        }
    
        // The optimizer receives this force field and the limit; run reports its outcome.
        GradientOptimization go = new GradientOptimization(this);

        go.setGradientRMSLimit(gradientRMSLimit);
        return go.run();
    }
        
    @Override
    public double getEnergy() {
        // Unscaled energy, unlike getFunctionValue.
        return mmffMolecule.getEnergy();
    }

    @Override
    public double[] getForceFieldGradient() {
        return mmffMolecule.getGradient();
    }

    /**
     * Gets the molecule with the last calculated geometry.
     */
    @Override
    public Molecule getMoleculeWithLastUsedCoordinates() {
        // The flat array holds x, y, z per atom. For example, atom 2 reads entries 6, 7 and 8. The
        // stored molecule is overwritten in place and returned itself.
        double cartesianCoordinates[] = mmffMolecule.getIntCoordSystem().getCartesianCoordinates();
        int coordinateIndex = 0;
        Molecule molecule = mmffMolecule.getMolecule();
        for (int atomIndex = 0; atomIndex < molecule.getAtomCount(); atomIndex++) {
            molecule.getAtom(atomIndex).setX(cartesianCoordinates[coordinateIndex++]);
            molecule.getAtom(atomIndex).setY(cartesianCoordinates[coordinateIndex++]);
            molecule.getAtom(atomIndex).setZ(cartesianCoordinates[coordinateIndex++]);
        }
        return molecule;
    }

    /**
     * Returns all coordinates from the internal coordinate system.
     */
    public double[] getAllCoordinates() {
        return mmffMolecule.getIntCoordSystem().getCartesianCoordinates();
    }

    /**
     * Gets the molecules, with the last calculated geometry if requested.
     * @return the molecules
     */
    public Molecule[] getMolecules(boolean lastCalculatedCoordinates) {

        // In single-molecule use, the result is a one-element array holding the current molecule
        // with its latest coordinates.
        if (molecules == null) {
            return new Molecule[]{getMoleculeWithLastUsedCoordinates()};
        }

        Molecule[] returnArray = new Molecule[molecules.size()];	
        if(lastCalculatedCoordinates){
            for (int i=0; i < returnArray.length; i++) {
                // Side effect: afterwards mmffMolecule points at the last list entry. An empty
                // list returns an empty array and leaves it unchanged.
                mmffMolecule = molecules.get(i);
                returnArray[i] = getMoleculeWithLastUsedCoordinates();
            }
        } else {
            for (int i=0; i < returnArray.length; i++) {
                // Without the flag, the stored molecules are returned as they are, with no
                // coordinates written back.
                returnArray[i] = molecules.get(i).getMolecule();
            }
        }
        return returnArray;
    }

    public Vector<MMFFComponent> getMMFFComponents(int componentType){
        return mmffMolecule.getMMFFComponents(componentType);
    } 

    public MMFFMolecule getMMFFMolecule(){
        return mmffMolecule;
    }

    @Override
    public double[] getNumericDerivates() {
        // No numeric derivatives are provided; callers get null.
        return null;
    }

    @Override
    public double getScaleForOptimizer(){
        return scaleForOptimizer;
    }

    /**
     * Returns whether init(Molecule, int[]) succeeded.
     */
    @Override
    @Deprecated
    public boolean isInit() {
        // Reflects only the single-molecule init (init(Molecule) delegates to it);
        // init(Molecule[]) never sets it.
        return initialized;
    }
	
    @Override
    public void setAngleScaleAtDihedralsLimit(double angleScaleAtDihedralsLimit) {
        throw new UnsupportedOperationException("Not supported!");
    }

    @Override
    public void setAngleScaleAtInversionLimit(double angleScaleAtInversionLimit) {
        throw new UnsupportedOperationException("Not supported!");
    }

    /**
     * Returns the equlibrium bond length between the two atoms specified by atomIndex1
     * and atomIndex2.
     */    
    @Override
    public double getEqulibriumBondLength(int atomIndex1, int atomIndex2) {
        return mmffMolecule.getEqBondLength(atomIndex1, atomIndex2);
    }

    @Override
    public boolean isForceFieldCorrupted() {
        return forceFieldCorrupted;
    }

    @Override
    public void clearForceFieldCorrupted() {
        forceFieldCorrupted = false;
    }

    @Override
    public void setCanceller(SimpleCanceller c) {
        this.canceller = c;
    }

    public boolean isCancelled() {
        // Without a canceller, the run is never reported as cancelled.
        if (canceller == null) {
            return false;
        }
        return canceller.isCancelled();
    }

    public void copyCoordinatesFrom(double[] cds) {
        // The input is copied, so later edits by the caller to cds do not reach the molecule.
        mmffMolecule.setCrdChanged(true);
        double[] crdsCopy = new double[cds.length];
        System.arraycopy(cds, 0, crdsCopy, 0, cds.length);
        mmffMolecule.setCoordinates(crdsCopy);
    }

    @Override
    public void setCrd(double x[]) {
        // Writes through the coordinate system, while copyCoordinatesFrom and setVariables go
        // through setCoordinates on the molecule.
        mmffMolecule.getIntCoordSystem().setCartesianCoordinates(x);
        mmffMolecule.setCrdChanged(true);
    }
	
    @Override
    public void setScaleForOptimizer(double scaleForOptimizer) {
        this.scaleForOptimizer = scaleForOptimizer;
    }

    public void setGradientRMSLimit(double gradientRMSLimit) {
        this.gradientRMSLimit = gradientRMSLimit;
    }

    public double[] getFunctionGradient(){
        // The same factor as getFunctionValue, so the gradient matches the scaled function.
        return JLinAlg.VectScale(mmffMolecule.getGradient(), scaleForOptimizer);
    }
	
    public double getFunctionValue(){
        return mmffMolecule.getEnergy() * scaleForOptimizer;
    }

    public double[] getVariables(){
        return mmffMolecule.getCoordinates();
    }

    public void print(){
    }

    public void print(String s){
    }

    /**
     * Passes the array as given and always reports success.
     */
    public boolean setVariables(double[] variables){
        mmffMolecule.setCoordinates(variables);
        return true;
    }
	
    public double getLongRange_E(int a1, int a2){
        // Pair energy is the sum of the electrostatic and van der Waals terms for atoms a1 and a2;
        // getLongRange_dE sums their derivatives the same way.
        return mmffMolecule.getElectr_E(a1, a2) + mmffMolecule.getVDW_E(a1, a2);
    }

    public double getLongRange_dE(int a1, int a2){
        return mmffMolecule.getElectr_dE(a1, a2) + mmffMolecule.getVDW_dE(a1, a2);
    }

    public double[] getInitialHessianMatrix(){
        // Scaled by the same factor as the function value and gradient.
        return JLinAlg.VectScale(mmffMolecule.getInitialHessianMatrix(), scaleForOptimizer);
    }

    @Override
    public String toString(){
        return mmffMolecule.toString();
    }

}
