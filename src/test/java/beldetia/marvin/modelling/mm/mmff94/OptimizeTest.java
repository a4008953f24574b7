/*
 * Runs MMFF94.optimize from a distorted geometry, from all atoms at the origin and from
 * overlapping atoms, and checks the hooks the optimizer uses. optimize returns true when it
 * finishes, false when the canceller answers true, and throws GradientOptimizationException for
 * the overlapping input. The optimizer sees the energy and gradient multiplied by
 * getScaleForOptimizer, and coordinates come and go through setVariables, copyCoordinatesFrom and
 * setCrd.
 */
package beldetia.marvin.modelling.mm.mmff94;

import beldetia.marvin.modelling.linalg.GradientOptimization;
import beldetia.marvin.modelling.linalg.JLinAlg;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Optimizing a geometry, and the optimizer's side of MMFF94.
 */
class OptimizeTest {

    @Test
    void optimizesFrom3D() throws Exception {
        // Sine offsets of up to 0.2 in each axis, with a different phase per atom and axis, give
        // the same distorted start on every run.
        Molecule nma = Molecules.parse(Molecules.N_METHYLACETAMIDE);
        for (int i = 0; i < nma.getAtomCount(); i++) {
            MolAtom a = nma.getAtom(i);
            a.setX(a.getX() + 0.2 * Math.sin(3 * i));
            a.setY(a.getY() + 0.2 * Math.sin(3 * i + 1));
            a.setZ(a.getZ() + 0.2 * Math.sin(3 * i + 2));
        }
        MMFF94 mmff = new MMFF94();
        assertTrue(mmff.init(nma));
        // The loose optimize(0.01) runs first; optimize() then continues from its geometry, so the
        // loose energy must stay above the final one.
        assertTrue(mmff.optimize(0.01));
        double loose = mmff.getEnergy();
        assertTrue(mmff.optimize());
        // OpenChemLib's MMFF94 minimization from the same start ends at -24.6491
        assertEquals(-24.6491, mmff.getEnergy(), 0.05);
        assertTrue(loose > mmff.getEnergy());
        double[] g = mmff.getFunctionGradient();
        double sum = 0;
        for (double v : g) {
            sum += v * v;
        }
        // Root-mean-square of the scaled gradient per atom, sqrt(sum g^2 / atoms), must fall below
        // 1e-4.
        assertTrue(Math.sqrt(sum / nma.getAtomCount()) < 1e-4);
        double[] x = mmff.getAllCoordinates();
        // Atom i sits at x[3i] to x[3i+2], so x[3] and x[5] are atom 1's x and z; optimize writes
        // them both to the returned molecule and to the caller's own molecule.
        assertEquals(x[3], mmff.getMoleculeWithLastUsedCoordinates().getAtom(1).getX());
        assertEquals(x[5], nma.getAtom(1).getZ());
    }

    @Test
    void cleansAMoleculeWithoutCoordinatesTo3D() throws Exception {
        Molecule ethanol = Molecules.parse(Molecules.ETHANOL);
        for (int i = 0; i < ethanol.getAtomCount(); i++) {
            // With every atom at the origin getDim is 0, so optimize must itself produce a 3D
            // geometry.
            ethanol.getAtom(i).setX(0);
            ethanol.getAtom(i).setY(0);
            ethanol.getAtom(i).setZ(0);
        }
        MMFF94 mmff = new MMFF94();
        assertTrue(mmff.init(ethanol));
        assertTrue(mmff.optimize());
        assertEquals(3, ethanol.getDim());
        for (MMFFComponent bond : mmff.getMMFFComponents(MMFF94.BOND_STRETCHING)) {
            // Each bond must end within 0.02 of its equilibrium length.
            assertEquals(((BondComponent) bond).getR0(), bond.getInternalCoordinates()[0].getValue(), 0.02);
        }
    }

    @Test
    void stopsWhenCancelledOrNotANumber() throws Exception {
        MMFF94 mmff = MMFF94Test.setUp(Molecules.PHENOL);
        double energy = mmff.getEnergy();
        // A canceller that answers true at once makes optimize return false without changing the
        // geometry, so the energy is unchanged.
        mmff.setCanceller(() -> true);
        assertFalse(mmff.optimize());
        assertEquals(energy, mmff.getEnergy());

        Molecule overlapping = Molecules.parse(Molecules.ETHANOL);
        // Atom 3 placed exactly on atom 0: init still succeeds, but optimize throws.
        overlapping.getAtom(3).setX(overlapping.getAtom(0).getX());
        overlapping.getAtom(3).setY(overlapping.getAtom(0).getY());
        overlapping.getAtom(3).setZ(overlapping.getAtom(0).getZ());
        MMFF94 broken = new MMFF94();
        assertTrue(broken.init(overlapping));
        assertThrows(GradientOptimization.GradientOptimizationException.class, broken::optimize);
    }

    @Test
    void servesTheOptimizer() {
        MMFF94 mmff = MMFF94Test.setUp(Molecules.PHENOL);
        double scale = mmff.getScaleForOptimizer();
        // Function value and gradient are the energy and force-field gradient times the same
        // scale.
        assertEquals(mmff.getEnergy() * scale, mmff.getFunctionValue(), 1e-12);
        assertArrayEquals(JLinAlg.VectScale(mmff.getForceFieldGradient(), scale), mmff.getFunctionGradient(), 1e-12);
        double[] x = mmff.getVariables().clone();
        double energy = mmff.getEnergy();
        x[0] += 0.1;
        assertTrue(mmff.setVariables(x));
        assertTrue(Math.abs(mmff.getEnergy() - energy) > 1e-3);
        // After copyCoordinatesFrom, putting x back in place does not restore the energy; setCrd
        // with the restored array does.
        mmff.copyCoordinatesFrom(x);
        x[0] -= 0.1;
        assertTrue(Math.abs(mmff.getEnergy() - energy) > 1e-3);
        mmff.setCrd(x);
        assertEquals(energy, mmff.getEnergy(), 1e-9);
        mmff.setScaleForOptimizer(1);
        assertEquals(energy, mmff.getFunctionValue(), 1e-9);
        // The initial Hessian has two rows fewer than the molecule's used components.
        assertEquals(mmff.getMMFFMolecule().getUsedComponents().length - 2, mmff.getInitialHessianMatrix().length);
    }
}
