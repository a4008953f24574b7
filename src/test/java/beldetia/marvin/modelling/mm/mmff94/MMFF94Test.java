/*
 * Checks MMFF94 as a caller uses it: setUp parses a named molecule and initializes it, then the
 * tests compare atom types and charges, total and per-term energies against reference values, the
 * gradient against central differences of the energy, pair and label queries, and the text report.
 * Each test builds its own instance, so coordinates moved in one test never reach another.
 */
package beldetia.marvin.modelling.mm.mmff94;

import beldetia.struc.Molecule;
import org.junit.jupiter.api.Test;

import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Setting up, energies, gradients, inspection and the report, through MMFF94 as a caller uses it.
 * Reference energies are MMFF94's (OpenChemLib's ForceFieldMMFF94 and Open Babel's obenergy).
 */
class MMFF94Test {

    /**
     * Fails the calling test at once when init returns false. OptimizeTest and RulesTest reuse it.
     */
    static MMFF94 setUp(String molecule) {
        MMFF94 mmff = new MMFF94();
        assertTrue(mmff.init(Molecules.parse(molecule)));
        return mmff;
    }

    @Test
    void setsUpTypesAndCharges() {
        MMFFMolecule acetate = setUp(Molecules.ACETATE).getMMFFMolecule();
        assertArrayEquals(new int[]{1, 41, 32, 32, 5, 5, 5}, acetate.getAtomTypes());
        assertArrayEquals(new double[]{0, 0, -0.5, -0.5, 0, 0, 0}, acetate.formalCharges, 1e-9);
        assertArrayEquals(new double[]{-0.106, 0.906, -0.9, -0.9, 0, 0, 0}, acetate.getPartialAtomCharges(), 1e-9);
        // init returns false both for null and for a molecule with no atoms.
        assertFalse(new MMFF94().init((Molecule) null));
        assertFalse(new MMFF94().init(new Molecule()));
    }

    @Test
    void energiesAreMMFF94s() {
        Map<String, Double> totals = Map.of(Molecules.ETHANOL, -1.5171, Molecules.ACETATE, 1.0491,
            Molecules.PHENOL, 5.7197, Molecules.CYCLOPROPANECARBOXAMIDE, -18.8374,
            Molecules.N_METHYLACETAMIDE, -24.4619, Molecules.PYRIDINE_4_CARBOXYLIC_ACID, 1.3660);
        totals.forEach((molecule, total) -> assertEquals(total, setUp(molecule).getEnergy(), 0.01, molecule));

        MMFF94 mmff = setUp(Molecules.PYRIDINE_4_CARBOXYLIC_ACID);
        double[] terms = {0.86127, 3.84972, 0.53098, 0.04262, 2.97475};
        // The loop relies on the type constants running consecutively from BOND_STRETCHING to
        // TORSION, indexing terms by type - BOND_STRETCHING. The five terms sum to 8.25934, plus
        // 17.15087 van der Waals and -24.04486 electrostatics gives 1.36435, within 0.01 of the
        // total 1.3660 checked above.
        for (int type = MMFF94.BOND_STRETCHING; type <= MMFF94.TORSION; type++) {
            double sum = 0;
            for (MMFFComponent c : mmff.getMMFFComponents(type)) {
                sum += c.getEnergy();
            }
            assertEquals(terms[type - MMFF94.BOND_STRETCHING], sum, 0.01, "term " + type);
        }
        // Van der Waals and electrostatic energies come from the molecule's own components, not
        // from getMMFFComponents.
        assertEquals(17.15087, mmff.getMMFFMolecule().getVanDerWaals().getEnergy(), 0.01);
        assertEquals(-24.04486, mmff.getMMFFMolecule().getCharges().getEnergy(), 0.01);
    }

    @Test
    void gradientIsTheDerivativeOfTheEnergy() {
        MMFF94 mmff = setUp(Molecules.PYRIDINE_4_CARBOXYLIC_ACID);
        // Copies are taken before setVariables moves the coordinates, so every difference is
        // compared with the gradient at the start point.
        double[] gradient = mmff.getForceFieldGradient().clone();
        double[] x = mmff.getAllCoordinates().clone();
        for (int i = 0; i < x.length; i++) {
            double[] step = x.clone();
            step[i] += 1e-6;
            mmff.setVariables(step);
            double up = mmff.getEnergy();
            step = x.clone();
            step[i] -= 1e-6;
            mmff.setVariables(step);
            // Central difference (E(x+h) - E(x-h)) / 2h with h = 1e-6, whose error shrinks with h
            // squared, well inside the 1e-4 tolerance.
            assertEquals((up - mmff.getEnergy()) / 2e-6, gradient[i], 1e-4, "coordinate " + i);
        }
    }

    @Test
    void answersForTheSetUp() {
        MMFF94 mmff = setUp(Molecules.PYRIDINE_4_CARBOXYLIC_ACID);
        MMFFMolecule mol = mmff.getMMFFMolecule();
        assertEquals("CB", mol.getLabelOfAtom(3));
        assertEquals("NPYD", mol.getLabelOfAtom(6));
        assertEquals(1.355, mmff.getEqulibriumBondLength(1, 0), 1e-9);
        assertEquals(14, mmff.getMMFFComponents(MMFF94.BOND_STRETCHING).size());

        // 1-4 pairs are scaled by 0.75, 1-3 pairs left out
        double[] x = mmff.getAllCoordinates();
        // Coordinates are stored x, y, z per atom, so indices 27 to 29 are atom 9 and 6 to 8 are
        // atom 2.
        double r = Math.sqrt(Math.pow(x[27] - x[6], 2) + Math.pow(x[28] - x[7], 2) + Math.pow(x[29] - x[8], 2));
        double q = 332.0716 * 0.5 * -0.57;
        assertEquals(0.75 * q / (r + 0.05), mol.getElectr_E(9, 2), 1e-9);
        // Atoms 0 and 2 are a 1-3 pair, so their long-range energy is exactly zero.
        assertEquals(0, mmff.getLongRange_E(0, 2));
        // The long-range energy of a pair is its electrostatic plus van der Waals energy.
        assertEquals(mol.getElectr_E(9, 2) + mol.getVDW_E(9, 2), mmff.getLongRange_E(9, 2), 1e-12);
    }

    @Test
    void reportsTheMolecule() {
        MMFF94 mmff = setUp(Molecules.ETHANOL);
        String report = mmff.toString();
        assertTrue(report.contains("Molecule: CCO"), report);
        assertTrue(report.contains("Atom: 3; ATNO: 1; mmff type: 21; formal charge: 0.0; partial atom charge: 0.4"), report);
        assertTrue(report.contains("Bond: 0 1 = "), report);
        assertTrue(report.contains("Torsion: "), report);
        // The double is concatenated with Java's default formatting, so the report must print the
        // energy unrounded.
        assertTrue(report.contains("Total MMFF energy: " + mmff.getEnergy()), report);
    }
}
