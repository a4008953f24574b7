/*
 * Holds one torsion's V1, V2 and V3 and builds a TorsionComponent from them for each dihedral
 * coordinate passed in.
 */
package beldetia.marvin.modelling.mm.mmff94;

import beldetia.marvin.modelling.linalg.internals.InternalCoordinate;

/**
 * Torsion parameters V1, V2 and V3 (kcal/mol).
 */
public class TorsionParameters implements FFComponentProvider {

    private final double v1;
    private final double v2;
    private final double v3;

    public TorsionParameters(double v1, double v2, double v3) {
        this.v1 = v1;
        this.v2 = v2;
        this.v3 = v3;
    }

    /**
     * Each call returns a new component bound to ic.
     */
    public MMFFComponent getComponent(InternalCoordinate ic, MMFFMolecule molecule) {
        return new TorsionComponent(ic, v1, v2, v3);
    }
}
