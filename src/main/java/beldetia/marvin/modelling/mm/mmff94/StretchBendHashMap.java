package beldetia.marvin.modelling.mm.mmff94;

import beldetia.marvin.modelling.mm.mmff94.extra.ExtraStretchBendHashMap;

import java.util.Map;

/**
 * Stretch-bend parameters by stretch-bend type and atom types, the table holding each angle in
 * one direction; angles it lacks get the defaults by periodic-table rows.
 */
public class StretchBendHashMap {

    /** The stretch-bend type of the same angle read from K to I. */
    private static final int[] REVERSED = {0, 2, 1, 3, 4, 5, 7, 6, 8, 10, 9, 11};

    private Map<Long, double[]> parameters;
    private ExtraStretchBendHashMap extra;

    public void xmlImport(XMLParser parser) {
        parameters = parser.getTable("stbn", 4);
    }

    /**
     * Sets the defaults for the angles that the table lacks.
     */
    public void setExtraHashMap(ExtraStretchBendHashMap extra) {
        this.extra = extra;
    }

    public StretchBendParameters getParams(int[] atoms, MMFFMolecule mol) {
        return getParams(Tools.getStretchBendType(atoms, mol), atoms, mol);
    }

    public StretchBendParameters getParams(int type, int[] atoms, MMFFMolecule mol) {
        int ti = Tools.getAtomType(atoms[0], mol);
        int tj = Tools.getAtomType(atoms[1], mol);
        int tk = Tools.getAtomType(atoms[2], mol);
        double[] p = parameters.get(Tools.key(type, ti, tj, tk));
        if (p != null) {
            return new StretchBendParameters(p[0], p[1]);
        }
        p = parameters.get(Tools.key(REVERSED[type], tk, tj, ti));
        return p != null ? new StretchBendParameters(p[1], p[0]) : extra.getParams(atoms, mol);
    }
}
