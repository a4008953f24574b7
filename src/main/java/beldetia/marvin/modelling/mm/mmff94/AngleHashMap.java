package beldetia.marvin.modelling.mm.mmff94;

import beldetia.marvin.modelling.mm.mmff94.extra.ExtraAngleHashMap;

import java.util.Map;

/**
 * Angle bending parameters by angle type and atom types, found by MMFF94's step-down through the
 * equivalent types of the end atoms (levels 1 to 5). A row without ka (the wild-card rows) gives
 * only theta0, and the empirical rule gives ka; without any row, it gives both.
 */
public class AngleHashMap {

    private Map<Long, double[]> parameters;
    private ExtraAngleHashMap extra;

    public void xmlImport(XMLParser parser) {
        parameters = parser.getTable("angle", 4);
    }

    /**
     * Sets the empirical rule for the angles that the table lacks.
     */
    public void setExtraHashMap(ExtraAngleHashMap extra) {
        this.extra = extra;
    }

    public AngleParameters getParams(int type, int[] atoms, MMFFMolecule mol) {
        FFAtomTypeArray def = MMFF94.getParameters().getFFAtomTypeArray();
        int tj = Tools.getAtomType(atoms[1], mol);
        for (int level = 1; level <= 5; level++) {
            int ti = def.getEquivalentType(Tools.getAtomType(atoms[0], mol), level);
            int tk = def.getEquivalentType(Tools.getAtomType(atoms[2], mol), level);
            double[] p = parameters.get(Tools.key(type, Math.min(ti, tk), tj, Math.max(ti, tk)));
            if (p != null) {
                return p[0] > 0 ? new AngleParameters(p[0], p[1]) : extra.getParams(atoms, mol, p[1]);
            }
        }
        return extra.getParams(atoms, mol, Double.NaN);
    }
}
