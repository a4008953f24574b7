package beldetia.marvin.modelling.mm.mmff94.extra;

import beldetia.marvin.modelling.mm.mmff94.XMLParser;

import java.util.HashMap;
import java.util.Map;

/**
 * The properties of each MMFF94 atom type (table prop) and its primary symbol (table symbol).
 */
public class AtomTypeProperties {

    /** Columns of {@link #getProperty}: the atomic number and the MMFFPROP flags. */
    public static final int ATNO = 0, CRD = 1, VAL = 2, PILP = 3, MLTB = 4, AROM = 5, LIN = 6, SBMB = 7;

    private final Map<Integer, int[]> properties = new HashMap<>();
    private final Map<Integer, String> labels = new HashMap<>();

    public AtomTypeProperties(XMLParser parser) {
        for (String[] row : parser.getRows("prop")) {
            int[] p = new int[8];
            for (int i = 0; i < p.length; i++) {
                p[i] = Integer.parseInt(row[i + 1]);
            }
            properties.put(Integer.parseInt(row[0]), p);
        }
        for (String[] row : parser.getRows("symbol")) {
            labels.put(Integer.parseInt(row[0]), row[1]);
        }
    }

    /**
     * Returns the primary symbol of the atom type, e.g. CR for type 1.
     */
    public String getLabel(int type) {
        return labels.get(type);
    }

    /**
     * Returns one property of the atom type; column is one of ATNO, CRD, VAL, PILP, MLTB, AROM,
     * LIN and SBMB.
     */
    public int getProperty(int type, int column) {
        return properties.get(type)[column];
    }
}
