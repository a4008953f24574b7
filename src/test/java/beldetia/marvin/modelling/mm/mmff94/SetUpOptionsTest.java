/*
 * Covers init with a list of active atoms, init with several molecules, and energy terms disabled
 * before init. Term choices are made before init: after enableAllEnergyComp the test calls init
 * again to get the full total.
 */
package beldetia.marvin.modelling.mm.mmff94;

import beldetia.struc.Molecule;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Active atoms, several molecules and chosen energy terms.
 */
class SetUpOptionsTest {

    @Test
    void freezesInactiveAtoms() throws Exception {
        Molecule acid = Molecules.parse(Molecules.PYRIDINE_4_CARBOXYLIC_ACID);
        MMFF94 mmff = new MMFF94();
        // Only atoms 0, 1, 2 and 9 may move, yet the energy still covers the whole molecule.
        assertTrue(mmff.init(acid, new int[]{0, 1, 2, 9}));
        assertEquals(1.3660, mmff.getEnergy(), 0.01);
        // Index 15 is the x gradient of inactive atom 5, which must be exactly zero, while active
        // atom 0's is not.
        assertEquals(0, mmff.getForceFieldGradient()[3 * 5]);
        assertTrue(mmff.getForceFieldGradient()[0] != 0);
        double[] before = mmff.getAllCoordinates().clone();
        assertTrue(mmff.optimize());
        double[] after = mmff.getAllCoordinates();
        // Indices 9 to 26 are atoms 3 to 8, all inactive, so optimize must leave them unchanged.
        assertArrayEquals(java.util.Arrays.copyOfRange(before, 9, 27), java.util.Arrays.copyOfRange(after, 9, 27));
        assertTrue(after[0] != before[0]);
        // A repeated index, or index 14, makes init return false.
        assertFalse(new MMFF94().init(acid, new int[]{1, 1}));
        assertFalse(new MMFF94().init(acid, new int[]{14}));
    }

    @Test
    void setsUpSeveralMolecules() {
        Molecule ethanol = Molecules.parse(Molecules.ETHANOL);
        Molecule phenol = Molecules.parse(Molecules.PHENOL);
        MMFF94 mmff = new MMFF94();
        assertTrue(mmff.init(new Molecule[]{ethanol, phenol}));
        // Both calls return the caller's own instances in the order given.
        assertSame(phenol, mmff.getMolecules(false)[1]);
        assertSame(ethanol, mmff.getMolecules(true)[0]);
        assertEquals(5.7197, mmff.getEnergy(), 0.01);
        // A null entry in the array makes init return false.
        assertFalse(new MMFF94().init(new Molecule[]{ethanol, null}));
    }

    @Test
    void sumsTheChosenTermsOnly() {
        MMFF94 mmff = new MMFF94();
        // isEnabled reports a disabled term at once, before init.
        mmff.disable(MMFF94.VAN_DER_WAALS);
        mmff.disable(MMFF94.COULOMB);
        assertFalse(mmff.isEnabled(MMFF94.COULOMB));
        assertTrue(mmff.init(Molecules.parse(Molecules.PYRIDINE_4_CARBOXYLIC_ACID)));
        // bond, angle, stretch-bend, out-of-plane and torsion terms of MMFF94
        assertEquals(0.86127 + 3.84972 + 0.53098 + 0.04262 + 2.97475, mmff.getEnergy(), 0.01);
        // Re-enabling alone is not checked; the new init brings back the full total 1.3660.
        mmff.enableAllEnergyComp();
        assertTrue(mmff.init(Molecules.parse(Molecules.PYRIDINE_4_CARBOXYLIC_ACID)));
        assertEquals(1.3660, mmff.getEnergy(), 0.01);
    }
}
