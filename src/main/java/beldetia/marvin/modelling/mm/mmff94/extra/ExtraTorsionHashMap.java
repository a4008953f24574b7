package beldetia.marvin.modelling.mm.mmff94.extra;

import beldetia.marvin.modelling.mm.mmff94.MMFFMolecule;
import beldetia.marvin.modelling.mm.mmff94.TorsionParameters;
import beldetia.marvin.modelling.mm.mmff94.Tools;

/**
 * MMFF94's empirical rule for torsions that the torsion table lacks, from the properties of the
 * two central atoms J and K and the element constants U (sp2), V (sp3) and W (divalent O, S).
 * Torsions about a linear atom do not reach it: TorsionHashMap gives them no term.
 */
public class ExtraTorsionHashMap {

    private final AtomTypeProperties properties;

    public ExtraTorsionHashMap(AtomTypeProperties properties) {
        this.properties = properties;
    }

    private int get(int atom, int column, MMFFMolecule mol) {
        return properties.getProperty(Tools.getAtomType(atom, mol), column);
    }

    private static double u(int atno) {
        return atno == 6 || atno == 7 || atno == 8 ? 2 : atno == 14 || atno == 15 || atno == 16 ? 1.25 : 0;
    }

    private static double v(int atno) {
        switch (atno) {
        case 6: return 2.12;
        case 7: return 1.5;
        case 8: return 0.2;
        case 14: return 1.22;
        case 15: return 2.4;
        case 16: return 0.49;
        default: return 0;
        }
    }

    /**
     * True for an atom that conjugates with a neighbour: three neighbours and valence 4 or 34 or
     * a multiple bond, or two neighbours and valence 3 or a multiple bond.
     */
    private boolean isConjugated(int atom, MMFFMolecule mol) {
        int crd = get(atom, AtomTypeProperties.CRD, mol);
        int val = get(atom, AtomTypeProperties.VAL, mol);
        boolean mltb = get(atom, AtomTypeProperties.MLTB, mol) != 0;
        return crd == 3 && (val == 4 || val == 34 || mltb) || crd == 2 && (val == 3 || mltb);
    }

    public TorsionParameters getParams(int[] atoms, MMFFMolecule mol) {
        int j = atoms[1];
        int k = atoms[2];
        int zj = get(j, AtomTypeProperties.ATNO, mol);
        int zk = get(k, AtomTypeProperties.ATNO, mol);
        int crdJ = get(j, AtomTypeProperties.CRD, mol);
        int crdK = get(k, AtomTypeProperties.CRD, mol);
        int valJ = get(j, AtomTypeProperties.VAL, mol);
        int valK = get(k, AtomTypeProperties.VAL, mol);
        boolean pilpJ = get(j, AtomTypeProperties.PILP, mol) == 1;
        boolean pilpK = get(k, AtomTypeProperties.PILP, mol) == 1;
        int mltbJ = get(j, AtomTypeProperties.MLTB, mol);
        int mltbK = get(k, AtomTypeProperties.MLTB, mol);
        double pi2 = 6 * Math.sqrt(u(zj) * u(zk));
        double v3 = Math.sqrt(v(zj) * v(zk)) / ((crdJ - 1) * (crdK - 1));
        if (mol.isAromaticBond(j, k)) {
            double beta = valJ == 3 && valK == 4 || valJ == 4 && valK == 3 ? 0.5 : 1;
            return new TorsionParameters(0, beta * pi2 * (!pilpJ && !pilpK ? 0.5 : 0.3), 0);
        }
        if (Tools.getBondOrder(j, k, mol) == 2) {
            return new TorsionParameters(0, pi2 * (mltbJ == 2 && mltbK == 2 ? 1 : 0.4), 0);
        }
        if (crdJ == 4 && crdK == 4) {
            return new TorsionParameters(0, 0, v3);
        }
        if (crdJ == 4 || crdK == 4) {
            return new TorsionParameters(0, 0, isConjugated(crdJ == 4 ? k : j, mol) ? 0 : v3);
        }
        if ((mltbJ != 0 || pilpJ) && (mltbK != 0 || pilpK)) {
            if (pilpJ && pilpK) {
                return new TorsionParameters(0, 0, 0);
            }
            double pi;
            if (pilpJ || pilpK) {
                int mltb = pilpJ ? mltbK : mltbJ;
                pi = mltb == 1 ? 0.5 : Tools.getPeriodicRow(zj) == 1 && Tools.getPeriodicRow(zk) == 1 ? 0.3 : 0.15;
            } else {
                pi = (mltbJ == 1 || mltbK == 1) && (zj != 6 || zk != 6) ? 0.4 : 0.15;
            }
            return new TorsionParameters(0, pi2 * pi, 0);
        }
        if ((zj == 8 || zj == 16) && (zk == 8 || zk == 16)) {
            return new TorsionParameters(0, -Math.sqrt((zj == 8 ? 2 : 8) * (zk == 8 ? 2 : 8)), 0);
        }
        return new TorsionParameters(0, 0, v3);
    }
}
