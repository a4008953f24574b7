/*
 * Stand-in for the chemistry toolkit's exporter, written for this project (stubs/): writes SMILES
 * through OpenChemLib; other formats are not supported.
 */
package beldetia.formats;

import beldetia.struc.Molecule;
import com.actelion.research.chem.IsomericSmilesCreator;

import java.io.IOException;

public class MolExporter {

    public static String exportToFormat(Molecule mol, String format) throws IOException {
        if (!"smiles".equalsIgnoreCase(format)) {
            throw new IOException("Unsupported format: " + format);
        }
        return new IsomericSmilesCreator(mol.toStereoMolecule(new int[mol.getAtomCount()])).getSmiles();
    }
}
