package beldetia.marvin.modelling.mm.mmff94;

import org.junit.jupiter.api.Test;

import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The rules that the energies rest on, each case against MMFF94's total (OpenChemLib's
 * ForceFieldMMFF94) for a molecule that needs it.
 */
class RulesTest {

    @Test
    void energiesFollowTheRules() {
        Map<String, Double> totals = Map.of(
            // empirical bond (Si-F) and angle rules
            Molecules.FLUOROSILANE, 0.03457,
            // empirical bond and angle rules, aromatic torsion rule, charges in an aromatic cation
            Molecules.METHYLPYRYLIUM, 59.03286,
            // torsion rule between a multiple-bonded atom and one with a pi lone pair
            Molecules.DIMETHYLVINYLPHOSPHINE, 7.73000,
            // aromatic ring with an atom type that is not aromatic by itself: bond types 0
            Molecules.IMIDAZOLIUM, 29.09738,
            // out-of-plane step-down to equivalent types (four-membered ring carbon)
            Molecules.AZETIDINONE, -21.01798,
            // linear centre: linear angle form, no stretch-bend, no torsion about it
            Molecules.ACETONITRILE, 10.94280);
        totals.forEach((molecule, total) -> assertEquals(total, MMFF94Test.setUp(molecule).getEnergy(), 5e-4, molecule));
    }
}
