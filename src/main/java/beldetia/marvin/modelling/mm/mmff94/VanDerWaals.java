package beldetia.marvin.modelling.mm.mmff94;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Van der Waals term: MMFF94's buffered 14-7 potential over the pairs three or more bonds apart,
 * with MMFF94's combination rules and donor-acceptor scaling.
 */
public class VanDerWaals extends NonBondedComponent {

    /** type: alpha, N, A, G, and 1 for a donor, 2 for an acceptor, 0 otherwise */
    private static final Map<Integer, double[]> PARAMETERS = new HashMap<>();
    /** R*_IJ and epsilon_IJ by the pair of types, computed on first use */
    private static final Map<Long, double[]> COMBINED = new java.util.concurrent.ConcurrentHashMap<>();

    public static void readParameters(XMLParser parser) {
        for (String[] row : parser.getRows("vanderwaals")) {
            double[] p = new double[5];
            for (int i = 0; i < 4; i++) {
                p[i] = Double.parseDouble(row[i + 1]);
            }
            p[4] = row[5].contains("D") ? 1 : row[5].contains("A") ? 2 : 0;
            PARAMETERS.put(Integer.parseInt(row[0]), p);
        }
    }

    protected void initAtomArray(List<Integer> atoms) {
        pairs = Tools.getNonBondedPairs(mol, atoms, true);
        frozenPairs = Tools.getNonBondedPairs(mol, atoms, false);
    }

    /**
     * Returns R*_IJ and epsilon_IJ of two atom types by MMFF94's combination rules.
     */
    private static double[] combine(int ta, int tb) {
        double[] pa = PARAMETERS.get(ta);
        double[] pb = PARAMETERS.get(tb);
        double ra = pa[2] * Math.pow(pa[0], 0.25);
        double rb = pb[2] * Math.pow(pb[0], 0.25);
        double gamma = (ra - rb) / (ra + rb);
        double r = 0.5 * (ra + rb) * (1 + (pa[4] == 1 || pb[4] == 1 ? 0 : 0.2) * (1 - Math.exp(-12 * gamma * gamma)));
        double eps = 181.16 * pa[3] * pb[3] * pa[0] * pb[0]
            / ((Math.sqrt(pa[0] / pa[1]) + Math.sqrt(pb[0] / pb[1])) * Math.pow(r, 6));
        return pa[4] + pb[4] == 3 ? new double[]{0.8 * r, 0.5 * eps} : new double[]{r, eps};
    }

    protected double[] getPairEnergy(int a, int b, int separation, double distance) {
        int ta = Tools.getAtomType(a, mol);
        int tb = Tools.getAtomType(b, mol);
        double[] combined = COMBINED.computeIfAbsent(Tools.key(Math.min(ta, tb), Math.max(ta, tb)), k -> combine(ta, tb));
        double r = combined[0];
        double eps = combined[1];
        double r7 = Math.pow(r, 7);
        double d7 = Math.pow(distance, 7);
        double buffer = Math.pow(1.07 * r / (distance + 0.07 * r), 7);
        double repulsion = 1.12 * r7 / (d7 + 0.12 * r7) - 2;
        return new double[]{eps * buffer * repulsion, eps * (-7 * buffer / (distance + 0.07 * r) * repulsion
            - buffer * 1.12 * r7 * 7 * d7 / distance / ((d7 + 0.12 * r7) * (d7 + 0.12 * r7)))};
    }

    protected void calc() {
        energy = sumPairs(pairs, true);
    }

    protected double calcFrozenEnergy() {
        return sumPairs(frozenPairs, false);
    }

    public int getType() {
        return MMFF94.VAN_DER_WAALS;
    }

    public String toString() {
        return "Van der Waals: E: " + df.format(getEnergy());
    }
}
