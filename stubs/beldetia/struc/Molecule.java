/*
 * Stand-in for the chemistry toolkit's molecule, written for this project (stubs/): atoms and
 * bonds as the caller adds them (hydrogens explicit), and a copy as an OpenChemLib molecule.
 */
package beldetia.struc;

import com.actelion.research.chem.StereoMolecule;

import java.util.ArrayList;
import java.util.List;

public class Molecule {

    private final List<MolAtom> atoms = new ArrayList<>();
    private final List<MolBond> bonds = new ArrayList<>();

    public void add(MolAtom atom) {
        atoms.add(atom);
    }

    public void add(MolBond bond) {
        bonds.add(bond);
    }

    public boolean isEmpty() {
        return atoms.isEmpty();
    }

    public int getAtomCount() {
        return atoms.size();
    }

    public MolAtom getAtom(int i) {
        return atoms.get(i);
    }

    public int indexOf(MolAtom atom) {
        return atoms.indexOf(atom);
    }

    public int getBondCount() {
        return bonds.size();
    }

    public MolBond getBond(int i) {
        return bonds.get(i);
    }

    /**
     * 3 when an atom has a z coordinate, 2 when one has only x or y, 0 when all are at the origin.
     */
    public int getDim() {
        int dim = 0;
        for (MolAtom a : atoms) {
            if (a.getZ() != 0) {
                return 3;
            }
            if (a.getX() != 0 || a.getY() != 0) {
                dim = 2;
            }
        }
        return dim;
    }

    /**
     * Row i lists the indices of the atoms bonded to atom i.
     */
    public int[][] getCtab() {
        List<List<Integer>> rows = new ArrayList<>();
        for (int i = 0; i < atoms.size(); i++) {
            rows.add(new ArrayList<>());
        }
        for (MolBond b : bonds) {
            int i = indexOf(b.getAtom1());
            int j = indexOf(b.getAtom2());
            rows.get(i).add(j);
            rows.get(j).add(i);
        }
        int[][] ctab = new int[atoms.size()][];
        for (int i = 0; i < ctab.length; i++) {
            ctab[i] = rows.get(i).stream().mapToInt(Integer::intValue).toArray();
        }
        return ctab;
    }

    /**
     * Copies the molecule into OpenChemLib with the heavy atoms first and the hydrogens after,
     * each in this molecule's order, so that OpenChemLib keeps that order. index[i] receives the
     * position of atom i in the copy.
     */
    public StereoMolecule toStereoMolecule(int[] index) {
        StereoMolecule m = new StereoMolecule();
        for (int pass = 0; pass < 2; pass++) {
            for (int i = 0; i < atoms.size(); i++) {
                MolAtom a = atoms.get(i);
                if ((a.getAtno() == 1) == (pass == 1)) {
                    index[i] = m.addAtom(a.getAtno());
                    m.setAtomCharge(index[i], a.getCharge());
                    m.setAtomX(index[i], a.getX());
                    m.setAtomY(index[i], a.getY());
                    m.setAtomZ(index[i], a.getZ());
                }
            }
        }
        for (MolBond b : bonds) {
            int type = b.getOrder() == 3 ? StereoMolecule.cBondTypeTriple
                    : b.getOrder() == 2 ? StereoMolecule.cBondTypeDouble : StereoMolecule.cBondTypeSingle;
            m.addBond(index[indexOf(b.getAtom1())], index[indexOf(b.getAtom2())], type);
        }
        return m;
    }
}
