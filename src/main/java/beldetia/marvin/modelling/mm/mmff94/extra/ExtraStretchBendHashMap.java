/*
 * Supplies MMFF94's default stretch-bend constants for an angle I-J-K from a table keyed by the
 * periodic rows of its three atoms. xmlImport must run before getParams, which reads the table it
 * fills. A lookup tries the rows in the given order, then reversed.
 */
package beldetia.marvin.modelling.mm.mmff94.extra;

import beldetia.marvin.modelling.mm.mmff94.MMFFMolecule;
import beldetia.marvin.modelling.mm.mmff94.StretchBendParameters;
import beldetia.marvin.modelling.mm.mmff94.Tools;
import beldetia.marvin.modelling.mm.mmff94.XMLParser;

import java.util.Map;

/**
 * MMFF94's default stretch-bend parameters by the periodic-table rows of the three atoms; none
 * at a linear centre.
 */
public class ExtraStretchBendHashMap {

    private Map<Long, double[]> defaults;

    public void xmlImport(XMLParser parser) {
        defaults = parser.getTable("dfsb", 3);
    }

    /**
     * Returns null for rows that the table lacks.
     */
    public StretchBendParameters getParams(int[] atoms, MMFFMolecule mol) {
        // A linear central atom gets both constants zero rather than null, so callers can tell it
        // apart from a row combination the table lacks.
        if (Tools.getProperty(atoms[1], AtomTypeProperties.LIN, mol) == 1) {
            return new StretchBendParameters(0, 0);
        }
        int[] rows = new int[3];
        for (int i = 0; i < 3; i++) {
            rows[i] = Tools.getPeriodicRow(Tools.getProperty(atoms[i], AtomTypeProperties.ATNO, mol));
        }
        // First key: the rows of I, J and K in that order.
        double[] p = defaults.get(Tools.key(rows[0], rows[1], rows[2]));
        if (p != null) {
            return new StretchBendParameters(p[0], p[1]);
        }
        p = defaults.get(Tools.key(rows[2], rows[1], rows[0]));
        return p != null ? new StretchBendParameters(p[1], p[0]) : null;
    }
}
