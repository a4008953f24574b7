package beldetia.marvin.modelling.mm;

import beldetia.marvin.modelling.util.SimpleCanceller;
import beldetia.struc.Molecule;

import java.util.BitSet;

/**
 * A molecular-mechanics force field: set up for a molecule, it gives the energy, its gradient and
 * the geometry they were computed for.
 */
public interface ForceField {

    boolean init(Molecule molecule);

    void disableEnergyComponent(BitSet energyComponentIndexList);

    double getEnergy();

    double[] getForceFieldGradient();

    Molecule getMoleculeWithLastUsedCoordinates();

    double[] getNumericDerivates();

    double getScaleForOptimizer();

    void setScaleForOptimizer(double scaleForOptimizer);

    @Deprecated
    boolean isInit();

    void setAngleScaleAtDihedralsLimit(double angleScaleAtDihedralsLimit);

    void setAngleScaleAtInversionLimit(double angleScaleAtInversionLimit);

    double getEqulibriumBondLength(int atomIndex1, int atomIndex2);

    boolean isForceFieldCorrupted();

    void clearForceFieldCorrupted();

    void setCanceller(SimpleCanceller c);

    void setCrd(double[] x);
}
