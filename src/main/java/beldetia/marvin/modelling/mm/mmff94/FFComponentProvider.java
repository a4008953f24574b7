package beldetia.marvin.modelling.mm.mmff94;

import beldetia.marvin.modelling.linalg.internals.InternalCoordinate;

/**
 * The parameters of one kind of force-field term, which build the term for an internal
 * coordinate of a molecule.
 */
public interface FFComponentProvider {

    MMFFComponent getComponent(InternalCoordinate ic, MMFFMolecule molecule);
}
