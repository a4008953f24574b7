/*
 * Holds a bond's kb and r0, whether they come from the bond table or the empirical rule.
 */
package beldetia.marvin.modelling.mm.mmff94;

import beldetia.marvin.modelling.linalg.internals.InternalCoordinate;

/**
 * Bond stretching parameters: kb (mdyne/A) and r0 (A).
 */
public class BondParameters implements FFComponentProvider {

    private final double kb;
    private final double r0;

    public BondParameters(double kb, double r0) {
        this.kb = kb;
        this.r0 = r0;
    }

    public double getR0() {
        return r0;
    }

    /**
     * Each call builds a new component for the given bond coordinate, and its energy is evaluated
     * at once.
     */
    public MMFFComponent getComponent(InternalCoordinate ic, MMFFMolecule molecule) {
        return new BondComponent(ic, kb, r0);
    }
}
