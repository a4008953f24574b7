package beldetia.marvin.modelling.mm.mmff94;

import beldetia.marvin.modelling.mm.mmff94.extra.AtomTypeProperties;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The MMFF94 type rules of atoms, bonds, angles, stretch-bends and torsions, and the ring and
 * separation tests they rest on.
 */
public class Tools {

    public static int getAtomType(int atom, MMFFMolecule mol) {
        return mol.getAtomTypes()[atom];
    }

    /**
     * Returns a property (see {@link AtomTypeProperties}) of the atom's MMFF94 type.
     */
    public static int getProperty(int atom, int column, MMFFMolecule mol) {
        return MMFF94.getParameters().getAtomTypeProp().getProperty(getAtomType(atom, mol), column);
    }

    /**
     * Packs small non-negative numbers, such as a term type and atom types, into one key.
     */
    public static long key(int... values) {
        long key = 0;
        for (int v : values) {
            key = key * 1000 + v;
        }
        return key;
    }

    /**
     * Returns the periodic-table row of the element as MMFF94's default tables count it: 0 for
     * hydrogen and helium, 1 for lithium to neon and so on.
     */
    public static int getPeriodicRow(int atno) {
        return atno <= 2 ? 0 : atno <= 10 ? 1 : atno <= 18 ? 2 : atno <= 36 ? 3 : atno <= 54 ? 4 : 5;
    }

    /**
     * Returns the order of the bond between atoms a and b, 0 if they are not bonded.
     */
    public static int getBondOrder(int a, int b, MMFFMolecule mol) {
        Molecule m = mol.getMolecule();
        for (int i = 0; i < m.getBondCount(); i++) {
            MolBond bond = m.getBond(i);
            int x = m.indexOf(bond.getAtom1());
            int y = m.indexOf(bond.getAtom2());
            if (x == a && y == b || x == b && y == a) {
                return bond.getOrder();
            }
        }
        return 0;
    }

    /**
     * MMFF94 bond type: 1 for a single, non-aromatic bond between two atoms that may each take
     * part in conjugation (sbmb or aromatic), else 0.
     */
    public static int getBondType(int a, int b, MMFFMolecule mol) {
        boolean conjugated = (getProperty(a, AtomTypeProperties.SBMB, mol) == 1 || getProperty(a, AtomTypeProperties.AROM, mol) == 1)
                && (getProperty(b, AtomTypeProperties.SBMB, mol) == 1 || getProperty(b, AtomTypeProperties.AROM, mol) == 1);
        return conjugated && getBondOrder(a, b, mol) == 1 && !mol.isAromaticBond(a, b) ? 1 : 0;
    }

    /**
     * MMFF94 angle type: the sum of the two bond types (0 to 2); in a three-membered ring 3, 5 or
     * 6, in a four-membered ring 4, 7 or 8 for a sum of 0, 1 or 2.
     */
    public static int getAngleType(int[] atoms, MMFFMolecule mol) {
        int sum = getBondType(atoms[0], atoms[1], mol) + getBondType(atoms[1], atoms[2], mol);
        switch (getRing(atoms, mol).length) {
        case 3:
            return sum == 0 ? 3 : sum + 4;
        case 4:
            return sum == 0 ? 4 : sum + 6;
        default:
            return sum;
        }
    }

    /**
     * MMFF94 stretch-bend type from the angle type; where one bond has type 1, the lower number
     * when it is the I-J bond.
     */
    public static int getStretchBendType(int[] atoms, MMFFMolecule mol) {
        int first = getBondType(atoms[0], atoms[1], mol);
        switch (getAngleType(atoms, mol)) {
        case 1:
            return first == 1 ? 1 : 2;
        case 2:
            return 3;
        case 3:
            return 5;
        case 4:
            return 4;
        case 5:
            return first == 1 ? 6 : 7;
        case 6:
            return 8;
        case 7:
            return first == 1 ? 9 : 10;
        case 8:
            return 11;
        default:
            return 0;
        }
    }

    /**
     * MMFF94 torsion type: 4 in a four-membered ring, 5 in a five-membered ring with an sp3
     * carbon, else 1 when the central bond has type 1, 2 when only an outer bond has, 0 otherwise.
     */
    public static int getTorsionType(int[] atoms, MMFFMolecule mol) {
        int ring = getRing(atoms, mol).length;
        if (ring == 4) {
            return 4;
        }
        if (ring == 5) {
            for (int atom : atoms) {
                if (getAtomType(atom, mol) == 1) {
                    return 5;
                }
            }
        }
        return getChainTorsionType(atoms, mol);
    }

    /**
     * The torsion type that the atoms would have outside a ring.
     */
    static int getChainTorsionType(int[] atoms, MMFFMolecule mol) {
        if (getBondType(atoms[1], atoms[2], mol) == 1) {
            return 1;
        }
        boolean outer = getBondType(atoms[0], atoms[1], mol) == 1 || getBondType(atoms[2], atoms[3], mol) == 1;
        return outer && getBondOrder(atoms[1], atoms[2], mol) == 1 && !mol.isAromaticBond(atoms[1], atoms[2]) ? 2 : 0;
    }

    /**
     * Returns the smallest ring of at most six atoms that holds the given chain of bonded atoms,
     * the chain first; an empty array if there is none.
     */
    public static int[] getRing(int[] atoms, MMFFMolecule mol) {
        int[][] ctab = mol.getMolecule().getCtab();
        for (int size = Math.max(3, atoms.length); size <= 6; size++) {
            int[] ring = Arrays.copyOf(atoms, size);
            if (close(ring, atoms.length, ctab)) {
                return ring;
            }
        }
        return new int[0];
    }

    /**
     * Fills ring from position n on with atoms that lead back to ring[0].
     */
    private static boolean close(int[] ring, int n, int[][] ctab) {
        if (n == ring.length) {
            return contains(ctab[ring[n - 1]], ctab[ring[n - 1]].length, ring[0]);
        }
        for (int next : ctab[ring[n - 1]]) {
            if (!contains(ring, n, next)) {
                ring[n] = next;
                if (close(ring, n + 1, ctab)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean contains(int[] array, int length, int value) {
        for (int i = 0; i < length; i++) {
            if (array[i] == value) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the number of bonds on the shortest path between two atoms, 4 for four or more.
     */
    public static int getSeparation(int a, int b, int[][] ctab) {
        if (a == b) {
            return 0;
        }
        for (int i : ctab[a]) {
            if (i == b) {
                return 1;
            }
        }
        int separation = 4;
        for (int i : ctab[a]) {
            for (int j : ctab[i]) {
                if (j == b) {
                    return 2;
                }
                if (contains(ctab[j], ctab[j].length, b)) {
                    separation = 3;
                }
            }
        }
        return separation;
    }

    /**
     * Returns the pairs {a, b, separation}, a below b, of atoms three or more bonds apart: with an
     * atom of the list when active is true, with none when it is false.
     */
    public static List<int[]> getNonBondedPairs(MMFFMolecule mol, List<Integer> atoms, boolean active) {
        int[][] ctab = mol.getMolecule().getCtab();
        List<int[]> pairs = new ArrayList<>();
        for (int a = 0; a < ctab.length; a++) {
            for (int b = a + 1; b < ctab.length; b++) {
                int separation = getSeparation(a, b, ctab);
                if (separation >= 3 && (atoms.contains(a) || atoms.contains(b)) == active) {
                    pairs.add(new int[]{a, b, separation});
                }
            }
        }
        return pairs;
    }
}
