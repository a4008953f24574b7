package beldetia.marvin.modelling.mm.mmff94;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Out-of-plane parameters by the central atom type and the three outer types, which the table
 * holds in ascending order.
 */
public class OutOfPlaneHashMap {

    private final Map<Long, OutOfPlaneParameters> parameters = new HashMap<>();

    public void xmlImport(XMLParser parser) {
        for (String[] row : parser.getRows("outofplane")) {
            OutOfPlaneParameters p = new OutOfPlaneParameters();
            p.setI(Integer.parseInt(row[0]));
            p.setJ(Integer.parseInt(row[1]));
            p.setK(Integer.parseInt(row[2]));
            p.setL(Integer.parseInt(row[3]));
            p.setKoop(Double.parseDouble(row[4]));
            parameters.put(Tools.key(p.getJ(), p.getI(), p.getK(), p.getL()), p);
        }
    }

    /**
     * Steps down through levels 1 to 4 of the outer atoms' equivalent types; level 5, the wild
     * card, is {@link #getParams(int, int, int, int)} with zeros.
     */
    public OutOfPlaneParameters getParams(int[] atoms, MMFFMolecule mol) {
        FFAtomTypeArray def = MMFF94.getParameters().getFFAtomTypeArray();
        for (int level = 1; level <= 4; level++) {
            OutOfPlaneParameters p = getParams(def.getEquivalentType(Tools.getAtomType(atoms[0], mol), level),
                Tools.getAtomType(atoms[1], mol), def.getEquivalentType(Tools.getAtomType(atoms[2], mol), level),
                def.getEquivalentType(Tools.getAtomType(atoms[3], mol), level));
            if (p != null) {
                return p;
            }
        }
        return null;
    }

    /**
     * Returns the parameters of the atom types i, j (central), k and l, the outer ones in any
     * order, or null.
     */
    public OutOfPlaneParameters getParams(int i, int j, int k, int l) {
        int[] outer = {i, k, l};
        Arrays.sort(outer);
        return parameters.get(Tools.key(j, outer[0], outer[1], outer[2]));
    }
}
