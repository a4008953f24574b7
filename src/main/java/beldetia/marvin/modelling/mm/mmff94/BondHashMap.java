package beldetia.marvin.modelling.mm.mmff94;

import beldetia.marvin.modelling.mm.mmff94.extra.ExtraBondHashMap;

import java.util.Map;

/**
 * Bond stretching parameters by bond type and atom types; bonds that the table lacks get theirs
 * from the empirical rule.
 */
public class BondHashMap {

    private Map<Long, double[]> parameters;
    private ExtraBondHashMap extra;

    public void xmlImport(XMLParser parser) {
        parameters = parser.getTable("bond", 3);
    }

    /**
     * Sets the empirical rule for the bonds that the table lacks.
     */
    public void setExtraHashMap(ExtraBondHashMap extra) {
        this.extra = extra;
    }

    public BondParameters getParams(int[] atoms, MMFFMolecule mol) {
        int ti = Tools.getAtomType(atoms[0], mol);
        int tj = Tools.getAtomType(atoms[1], mol);
        int bt = Tools.getBondType(atoms[0], atoms[1], mol);
        double[] p = parameters.get(Tools.key(bt, Math.min(ti, tj), Math.max(ti, tj)));
        return p != null ? new BondParameters(p[0], p[1]) : extra.getParams(atoms, mol);
    }
}
