/*
 * Stand-in for the chemistry toolkit's bond, written for this project (stubs/): two atoms and the
 * bond order (1, 2 or 3; aromatic rings are given in a Kekule form).
 */
package beldetia.struc;

public class MolBond {

    private final MolAtom atom1;
    private final MolAtom atom2;
    private final int order;

    public MolBond(MolAtom atom1, MolAtom atom2, int order) {
        this.atom1 = atom1;
        this.atom2 = atom2;
        this.order = order;
    }

    public MolAtom getAtom1() {
        return atom1;
    }

    public MolAtom getAtom2() {
        return atom2;
    }

    public int getOrder() {
        return order;
    }
}
