package beldetia.marvin.modelling.mm.mmff94;

import java.util.List;
import java.util.Map;

/**
 * Electrostatic term: MMFF94 partial charges from the formal charges and the bond charge
 * increments, and 332.0716 qi qj / (R + 0.05) over the pairs three or more bonds apart, 1-4
 * pairs scaled by 0.75.
 */
public class Charges extends NonBondedComponent {

    /** bond type, types I and J (I below J): the charge moved from I to J */
    private static Map<Long, double[]> bondIncrements;
    /** type: pbci and fcadj */
    private static Map<Long, double[]> partialIncrements;

    private double[] partialAtomCharges;

    public static void readParameters(XMLParser parser) {
        bondIncrements = parser.getTable("bci", 3);
        partialIncrements = parser.getTable("pbci", 1);
    }

    private double[] getPartialIncrement(int atom) {
        return partialIncrements.get(Tools.key(Tools.getAtomType(atom, mol)));
    }

    /**
     * Returns the charge that the bond moves from atom a to atom b: the table's increment, or
     * else the difference of the two types' pbci.
     */
    private double getBondIncrement(int a, int b) {
        int ta = Tools.getAtomType(a, mol);
        int tb = Tools.getAtomType(b, mol);
        double[] p = bondIncrements.get(Tools.key(Tools.getBondType(a, b, mol), Math.min(ta, tb), Math.max(ta, tb)));
        if (p == null) {
            return getPartialIncrement(b)[0] - getPartialIncrement(a)[0];
        }
        return ta < tb ? p[0] : -p[0];
    }

    /**
     * q_i = (1 - M_i u_i) q0_i + sum of u_k q0_k over the neighbours k + sum of the bond
     * increments towards i; M is the number of neighbours, u the fcadj of the type.
     */
    protected void initAtomArray(List<Integer> atoms) {
        int[][] ctab = mol.getMolecule().getCtab();
        partialAtomCharges = new double[ctab.length];
        for (int i = 0; i < ctab.length; i++) {
            double q = (1 - ctab[i].length * getPartialIncrement(i)[1]) * mol.getFormalCharge(i);
            for (int k : ctab[i]) {
                q += getPartialIncrement(k)[1] * mol.getFormalCharge(k) + getBondIncrement(k, i);
            }
            partialAtomCharges[i] = q;
        }
        pairs = Tools.getNonBondedPairs(mol, atoms, true);
        frozenPairs = Tools.getNonBondedPairs(mol, atoms, false);
    }

    public double[] getPartialAtomCharges() {
        return partialAtomCharges;
    }

    protected double[] getPairEnergy(int a, int b, int separation, double distance) {
        double r = distance + 0.05;
        double e = 332.0716 * partialAtomCharges[a] * partialAtomCharges[b] / r * (separation == 3 ? 0.75 : 1);
        return new double[]{e, -e / r};
    }

    protected void calc() {
        energy = sumPairs(pairs, true);
    }

    protected double calcFrozenEnergy() {
        return sumPairs(frozenPairs, false);
    }

    public int getType() {
        return MMFF94.COULOMB;
    }

    public String toString() {
        return "Electrostatics: E: " + df.format(getEnergy()) + "\n";
    }
}
