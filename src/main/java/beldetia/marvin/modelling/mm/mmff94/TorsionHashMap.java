package beldetia.marvin.modelling.mm.mmff94;

import beldetia.marvin.modelling.mm.mmff94.extra.AtomTypeProperties;
import beldetia.marvin.modelling.mm.mmff94.extra.ExtraTorsionHashMap;

import java.util.Map;

/**
 * Torsion parameters by torsion type and atom types, found by MMFF94's step-down through the
 * equivalent types of the end atoms: levels 1-1-1-1, 2-2-2-2, 3-2-2-5, 5-2-2-3 and 5-2-2-5. A
 * ring torsion (type 4 or 5) without parameters takes those of its chain type; torsions still
 * without get theirs from the empirical rule. Torsions about a linear atom have none.
 */
public class TorsionHashMap {

    private static final int[][] LEVELS = {{1, 1}, {2, 2}, {3, 5}, {5, 3}, {5, 5}};

    private Map<Long, double[]> parameters;
    private ExtraTorsionHashMap extra;

    public void xmlImport(XMLParser parser) {
        parameters = parser.getTable("torsion", 5);
    }

    /**
     * Sets the empirical rule for the torsions that the table lacks.
     */
    public void setExtraHashMap(ExtraTorsionHashMap extra) {
        this.extra = extra;
    }

    public TorsionParameters getParams(int type, int[] atoms, MMFFMolecule mol) {
        if (Tools.getProperty(atoms[1], AtomTypeProperties.LIN, mol) == 1
                || Tools.getProperty(atoms[2], AtomTypeProperties.LIN, mol) == 1) {
            return null;
        }
        double[] p = find(type, atoms, mol);
        if (p == null && type >= 4) {
            p = find(Tools.getChainTorsionType(atoms, mol), atoms, mol);
        }
        return p != null ? new TorsionParameters(p[0], p[1], p[2]) : extra.getParams(atoms, mol);
    }

    private double[] find(int type, int[] atoms, MMFFMolecule mol) {
        FFAtomTypeArray def = MMFF94.getParameters().getFFAtomTypeArray();
        int tj = Tools.getAtomType(atoms[1], mol);
        int tk = Tools.getAtomType(atoms[2], mol);
        for (int[] level : LEVELS) {
            int ti = def.getEquivalentType(Tools.getAtomType(atoms[0], mol), level[0]);
            int tl = def.getEquivalentType(Tools.getAtomType(atoms[3], mol), level[1]);
            boolean reverse = tj > tk || tj == tk && ti > tl;
            double[] p = parameters.get(reverse ? Tools.key(type, tl, tk, tj, ti) : Tools.key(type, ti, tj, tk, tl));
            if (p != null) {
                return p;
            }
        }
        return null;
    }
}
