/*
 * Loads the step-down table def into a map from each atom type to its five equivalence levels,
 * which getEquivalentType reads. setMoleculeProp copies the molecule into a StereoMolecule and
 * types it with OpenChemLib's MMFF typer. It then translates atom and bond indices back to the
 * source molecule. It stores per-atom types and formal charges, and marks the bonds of
 * MMFF-aromatic rings with an unordered pair key.
 */
package beldetia.marvin.modelling.mm.mmff94;

import beldetia.struc.Molecule;
import com.actelion.research.chem.RingCollection;
import com.actelion.research.chem.StereoMolecule;
import com.actelion.research.chem.forcefield.mmff.BadAtomTypeException;
import com.actelion.research.chem.forcefield.mmff.BadRingAromException;
import com.actelion.research.chem.forcefield.mmff.type.Charge;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Assigns MMFF94 atom types, formal charges and aromatic rings through OpenChemLib's typer and
 * holds the equivalent types of the step-down (table def).
 */
public class FFAtomTypeArray {

    private final Map<Integer, int[]> equivalents = new HashMap<>();

    public FFAtomTypeArray(XMLParser parser) {
        for (String[] row : parser.getRows("def")) {
            int[] levels = new int[5];
            for (int i = 0; i < levels.length; i++) {
                levels[i] = Integer.parseInt(row[i]);
            }
            // The row is keyed by its first column, the level-1 type, and a repeated type replaces
            // the earlier row.
            equivalents.put(levels[0], levels);
        }
    }

    /**
     * Returns the type that stands for the given type at equivalence level 1 (the type itself)
     * to 5 (the wild card 0).
     */
    public int getEquivalentType(int type, int level) {
        // A type with no def row makes get return null and throws a NullPointerException, and a
        // level outside 1 to 5 is out of bounds.
        return equivalents.get(type)[level - 1];
    }

    /**
     * Sets the atom types, formal charges and aromatic bonds of the molecule.
     */
    public void setMoleculeProp(MMFFMolecule mol) throws MMFF94Exception {
        Molecule m = mol.getMolecule();
        int[] index = new int[m.getAtomCount()];
        // toStereoMolecule fills index so that index[i] is the copy's atom for source atom i.
        StereoMolecule copy = m.toStereoMolecule(index);
        com.actelion.research.chem.forcefield.mmff.MMFFMolecule typed;
        try {
            typed = new com.actelion.research.chem.forcefield.mmff.MMFFMolecule(copy);
        } catch (BadAtomTypeException | BadRingAromException e) {
            throw new MMFF94Exception("Cannot assign MMFF94 atom types", e);
        }
        int[] map = typed.getHydrogenMap();
        double[] charges = Charge.getFormalCharges(typed);
        int[] types = new int[index.length];
        double[] formalCharges = new double[index.length];
        for (int i = 0; i < index.length; i++) {
            // map[index[i]] chains two lookups, source atom to copy atom to typed atom, so each
            // result lands at the source position i.
            types[i] = typed.getAtomType(map[index[i]]);
            formalCharges[i] = charges[map[index[i]]];
        }
        mol.setAtomTypes(types);
        mol.setFormalCharges(formalCharges);
        int[] atomOf = new int[index.length];
        for (int i = 0; i < index.length; i++) {
            // atomOf inverts that chain so that typed bond atoms can be turned back into source
            // indices.
            atomOf[map[index[i]]] = i;
        }
        Set<Integer> aromaticBonds = new HashSet<>();
        RingCollection rings = typed.getRingSet();
        for (int r = 0; r < rings.getSize(); r++) {
            if (typed.ringIsMMFFAromatic(r)) {
                for (int bond : rings.getRingBonds(r)) {
                    int a = atomOf[typed.getBondAtom(0, bond)];
                    int b = atomOf[typed.getBondAtom(1, bond)];
                    // The key min * n + max is unique per unordered pair because both indices are
                    // below n. For example, with 9 atoms, atoms 5 and 2 give 2 * 9 + 5 = 23 in
                    // either order.
                    aromaticBonds.add(Math.min(a, b) * index.length + Math.max(a, b));
                }
            }
        }
        mol.setAromaticBonds(aromaticBonds);
    }
}
