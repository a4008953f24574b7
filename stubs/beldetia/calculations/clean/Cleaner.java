/*
 * Stand-in for the chemistry toolkit's cleaner, written for this project (stubs/): writes 3D
 * coordinates from OpenChemLib's conformer generator back into the molecule, atom for atom.
 */
package beldetia.calculations.clean;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import com.actelion.research.chem.Coordinates;
import com.actelion.research.chem.conf.Conformer;
import org.openmolecules.chem.conf.gen.ConformerGenerator;

public class Cleaner {

    /**
     * Writes 3D coordinates whatever dim asks for; the options are not read.
     */
    public static void clean(Molecule mol, int dim, String options) {
        int[] index = new int[mol.getAtomCount()];
        Conformer conformer = new ConformerGenerator(1, false).getOneConformer(mol.toStereoMolecule(index));
        if (conformer == null) {
            throw new IllegalStateException("No 3D conformer could be generated");
        }
        for (int i = 0; i < index.length; i++) {
            Coordinates c = conformer.getCoordinates(index[i]);
            MolAtom atom = mol.getAtom(i);
            atom.setX(c.x);
            atom.setY(c.y);
            atom.setZ(c.z);
        }
    }
}
