package beldetia.marvin.modelling.mm.mmff94;

import beldetia.marvin.modelling.linalg.internals.InternalCoordinate;

/**
 * Stretch-bend parameters of an angle I-J-K, oriented as the angle's atoms: kbaIJK couples the
 * I-J bond and kbaKJI the K-J bond with the angle.
 */
public class StretchBendParameters implements FFComponentProvider {

    private final double kbaIJK;
    private final double kbaKJI;

    public StretchBendParameters(double kbaIJK, double kbaKJI) {
        this.kbaIJK = kbaIJK;
        this.kbaKJI = kbaKJI;
    }

    /**
     * Links the term to the molecule's bond and angle components of the angle, which must
     * already exist.
     */
    public MMFFComponent getComponent(InternalCoordinate ic, MMFFMolecule molecule) {
        int[] atoms = ic.getAtomIndeces();
        BondComponent[] bonds = {findBond(molecule, atoms[0], atoms[1]), findBond(molecule, atoms[2], atoms[1])};
        AngleComponent angle = null;
        for (MMFFComponent c : molecule.getMMFFCompArray(MMFF94.ANGLE_BENDING)) {
            if (c.getInternalCoordinates()[0] == ic) {
                angle = (AngleComponent) c;
            }
        }
        StretchBendComponent sb = new StretchBendComponent();
        sb.setKbaIJK(kbaIJK);
        sb.setKbaKJI(kbaKJI);
        sb.setRij0(bonds[0].getR0());
        sb.setRkj0(bonds[1].getR0());
        sb.setTheta0(angle.getTheta0());
        sb.setComponents(bonds, angle);
        sb.setInternalCoordinates(new InternalCoordinate[]{
            bonds[0].getInternalCoordinates()[0], bonds[1].getInternalCoordinates()[0], ic});
        return sb;
    }

    private static BondComponent findBond(MMFFMolecule molecule, int a, int b) {
        MMFFComponent[] bonds = molecule.getMMFFCompArray(MMFF94.BOND_STRETCHING);
        int[][] indices = molecule.getMMFFCompIndeces(MMFF94.BOND_STRETCHING);
        for (int i = 0; i < bonds.length; i++) {
            if (indices[i][0] == a && indices[i][1] == b || indices[i][0] == b && indices[i][1] == a) {
                return (BondComponent) bonds[i];
            }
        }
        throw new IllegalArgumentException(a + " " + b);
    }
}
