package beldetia.marvin.modelling.mm.mmff94;

import beldetia.marvin.modelling.linalg.internals.InternalCoordinate;
import beldetia.marvin.modelling.mm.mmff94.extra.AtomTypeProperties;

/**
 * Angle bending parameters: ka (mdyne A/rad^2) and theta0 (degrees).
 */
public class AngleParameters implements FFComponentProvider {

    private final double ka;
    private final double theta0;

    public AngleParameters(double ka, double theta0) {
        this.ka = ka;
        this.theta0 = theta0;
    }

    /**
     * Uses the linear form when the central atom's type is linear.
     */
    public MMFFComponent getComponent(InternalCoordinate ic, MMFFMolecule molecule) {
        boolean linear = Tools.getProperty(ic.getAtomIndeces()[1], AtomTypeProperties.LIN, molecule) == 1;
        return new AngleComponent(ic, ka, Math.toRadians(theta0), linear);
    }
}
