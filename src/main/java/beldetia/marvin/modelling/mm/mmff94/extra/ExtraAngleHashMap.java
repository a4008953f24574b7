package beldetia.marvin.modelling.mm.mmff94.extra;

import beldetia.marvin.modelling.mm.mmff94.AngleParameters;
import beldetia.marvin.modelling.mm.mmff94.BondHashMap;
import beldetia.marvin.modelling.mm.mmff94.MMFF94;
import beldetia.marvin.modelling.mm.mmff94.MMFFMolecule;
import beldetia.marvin.modelling.mm.mmff94.Tools;
import beldetia.marvin.modelling.mm.mmff94.XMLParser;

import java.util.Map;

/**
 * MMFF94's empirical rule for angle bending: ka = 1.75 Z_I C_J Z_K / ((r0_IJ + r0_JK) theta0^2
 * exp(2 D)), D = (r0_IJ - r0_JK)^2 / (r0_IJ + r0_JK)^2, theta0 in radians, times 0.05 in
 * three- and 0.85 in four-membered rings. Where the step-down gave no theta0, it is 60 or 90
 * degrees in those rings, 180 at a linear centre, 120 at a centre with three neighbours and
 * 109.45 otherwise.
 */
public class ExtraAngleHashMap {

    private Map<Long, double[]> elements;

    public void xmlImport(XMLParser parser) {
        elements = parser.getTable("angleElement", 1);
    }

    /**
     * theta0 in degrees, NaN when unknown.
     */
    public AngleParameters getParams(int[] atoms, MMFFMolecule mol, double theta0) {
        int ring = Tools.getRing(atoms, mol).length;
        if (Double.isNaN(theta0)) {
            theta0 = ring == 3 ? 60 : ring == 4 ? 90
                : Tools.getProperty(atoms[1], AtomTypeProperties.LIN, mol) == 1 ? 180
                : Tools.getProperty(atoms[1], AtomTypeProperties.CRD, mol) == 3 ? 120 : 109.45;
        }
        BondHashMap bonds = MMFF94.getParameters().getBondHashMap();
        double rij = bonds.getParams(new int[]{atoms[0], atoms[1]}, mol).getR0();
        double rjk = bonds.getParams(new int[]{atoms[1], atoms[2]}, mol).getR0();
        double d = (rij - rjk) * (rij - rjk) / ((rij + rjk) * (rij + rjk));
        double t = Math.toRadians(theta0);
        double ka = 1.75 * element(atoms[0], mol)[0] * element(atoms[1], mol)[1] * element(atoms[2], mol)[0]
            / ((rij + rjk) * t * t * Math.exp(2 * d));
        return new AngleParameters(ring == 3 ? ka * 0.05 : ring == 4 ? ka * 0.85 : ka, theta0);
    }

    private double[] element(int atom, MMFFMolecule mol) {
        return elements.get(Tools.key(Tools.getProperty(atom, AtomTypeProperties.ATNO, mol)));
    }
}
