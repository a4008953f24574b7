/*
 * Builds ethanol from two literal tables, with one row per atom and one row per bond, and sets up
 * MMFF94 for it. It aborts if setup fails, then prints the force field's text form, which is its
 * report. It records the energy before optimizing because optimization changes the energy that
 * getEnergy reports.
 */
import beldetia.marvin.modelling.mm.mmff94.MMFF94;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

/**
 * Builds ethanol with explicit hydrogens and rough 3D coordinates, prints its MMFF94 energy and
 * report, optimizes it and prints the energy before and after.
 */
public class Example {

    public static void main(String[] args) throws Exception {
        Molecule ethanol = new Molecule();
        // Each row holds an atomic number (cast to int) followed by x, y and z.
        double[][] atoms = {{8, 0.93, 0.06, 0.03}, {6, 2.35, 0.06, 0.04}, {6, 2.86, -0.32, -1.33},
            {1, 0.64, 0.31, 0.92}, {1, 2.70, -0.65, 0.80}, {1, 2.70, 1.06, 0.31}, {1, 2.49, -1.31, -1.61},
            {1, 3.95, -0.33, -1.35}, {1, 2.49, 0.38, -2.09}};
        for (double[] a : atoms) {
            ethanol.add(new MolAtom((int) a[0], a[1], a[2], a[3]));
        }
        // Each pair holds the positions of two rows in atoms, and every bond is created with order
        // argument 1.
        int[][] bonds = {{0, 1}, {0, 3}, {1, 2}, {1, 4}, {1, 5}, {2, 6}, {2, 7}, {2, 8}};
        for (int[] b : bonds) {
            // getAtom(b[0]) finds the right atom only because the loop above added the atoms in
            // the same order as the rows.
            ethanol.add(new MolBond(ethanol.getAtom(b[0]), ethanol.getAtom(b[1]), 1));
        }

        MMFF94 mmff = new MMFF94();
        if (!mmff.init(ethanol)) {
            throw new IllegalStateException("MMFF94 could not be set up");
        }
        System.out.println(mmff);
        double before = mmff.getEnergy();
        // optimize returns false when the run stops without converging, and the energy after it is
        // still printed.
        boolean converged = mmff.optimize();
        System.out.printf("Energy before optimization: %.4f kcal/mol%n", before);
        System.out.printf("Energy after optimization:  %.4f kcal/mol (converged: %b)%n", mmff.getEnergy(), converged);
    }
}
