package beldetia.marvin.modelling.mm.mmff94.extra;

import beldetia.marvin.modelling.mm.mmff94.BondParameters;
import beldetia.marvin.modelling.mm.mmff94.MMFFMolecule;
import beldetia.marvin.modelling.mm.mmff94.Tools;
import beldetia.marvin.modelling.mm.mmff94.XMLParser;

import java.util.Map;

/**
 * MMFF94's empirical rule for bonds that the bond table lacks: r0 from the covalent radii and
 * electronegativities (r0 = r_I + r_J - c |chi_I - chi_J|^1.4, c 0.05 with hydrogen and 0.085 otherwise), kb from the reference bond of the two
 * elements (Badger's rule, power 6), else from the Herschbach-Laurie constants of their rows.
 */
public class ExtraBondHashMap {

    private Map<Long, double[]> radii;
    private Map<Long, double[]> references;
    private Map<Long, double[]> herschbachLaurie;

    public void xmlImport(XMLParser parser) {
        radii = parser.getTable("covrad", 1);
        references = parser.getTable("bndk", 2);
        herschbachLaurie = parser.getTable("herschbachlaurie", 2);
    }

    /**
     * Returns null when an element has no covalent radius.
     */
    public BondParameters getParams(int[] atoms, MMFFMolecule mol) {
        int zi = Tools.getProperty(atoms[0], AtomTypeProperties.ATNO, mol);
        int zj = Tools.getProperty(atoms[1], AtomTypeProperties.ATNO, mol);
        double[] ri = radii.get(Tools.key(zi));
        double[] rj = radii.get(Tools.key(zj));
        if (ri == null || rj == null) {
            return null;
        }
        double c = zi == 1 || zj == 1 ? 0.05 : 0.085;
        double r0 = ri[0] + rj[0] - c * Math.pow(Math.abs(ri[1] - rj[1]), 1.4);
        double[] reference = references.get(Tools.key(Math.min(zi, zj), Math.max(zi, zj)));
        if (reference != null) {
            return new BondParameters(reference[1] * Math.pow(reference[0] / r0, 6), r0);
        }
        int rowI = Tools.getPeriodicRow(zi);
        int rowJ = Tools.getPeriodicRow(zj);
        double[] hl = herschbachLaurie.get(Tools.key(Math.min(rowI, rowJ), Math.max(rowI, rowJ)));
        return new BondParameters(Math.pow((hl[0] - hl[1]) / (r0 - hl[1]), 3), r0);
    }
}
