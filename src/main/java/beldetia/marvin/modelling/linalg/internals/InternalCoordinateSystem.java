package beldetia.marvin.modelling.linalg.internals;

import beldetia.struc.Molecule;

import java.util.ArrayList;
import java.util.List;

/**
 * The internal coordinates of a molecule over its Cartesian coordinates: every bond, then every
 * bond angle, every torsion and, at each atom with three neighbours, its three out-of-plane
 * angles.
 */
public class InternalCoordinateSystem {

    private final List<InternalCoordinate> internals = new ArrayList<>();
    private double[] cartesianCoordinates;
    private int version;
    private boolean cosAngleEnabled;
    private double linearBondAngleLimit = Math.PI;

    /**
     * Takes the coordinates of the molecule and builds its internal coordinates.
     */
    public void setM(Molecule m) {
        double[] x = new double[3 * m.getAtomCount()];
        for (int i = 0; i < m.getAtomCount(); i++) {
            x[3 * i] = m.getAtom(i).getX();
            x[3 * i + 1] = m.getAtom(i).getY();
            x[3 * i + 2] = m.getAtom(i).getZ();
        }
        setCartesianCoordinates(x);
        internals.clear();
        int[][] ctab = m.getCtab();
        for (int i = 0; i < ctab.length; i++) {
            for (int j : ctab[i]) {
                if (i < j) {
                    add(1, i, j);
                }
            }
        }
        for (int j = 0; j < ctab.length; j++) {
            for (int a = 0; a < ctab[j].length; a++) {
                for (int b = a + 1; b < ctab[j].length; b++) {
                    add(2, ctab[j][a], j, ctab[j][b]);
                }
            }
        }
        for (int j = 0; j < ctab.length; j++) {
            for (int k : ctab[j]) {
                for (int i : ctab[j]) {
                    for (int l : ctab[k]) {
                        if (j < k && i != k && l != j && i != l) {
                            add(3, i, j, k, l);
                        }
                    }
                }
            }
        }
        for (int j = 0; j < ctab.length; j++) {
            int[] n = ctab[j];
            if (n.length == 3) {
                add(4, n[0], j, n[1], n[2]);
                add(4, n[0], j, n[2], n[1]);
                add(4, n[1], j, n[2], n[0]);
            }
        }
    }

    private void add(int type, int... atoms) {
        internals.add(new InternalCoordinate(type, atoms, this));
    }

    /**
     * Computes angles through their cosine (acos) instead of atan2.
     */
    public void setCosAngleEnabled(boolean cosAngleEnabled) {
        this.cosAngleEnabled = cosAngleEnabled;
    }

    boolean isCosAngleEnabled() {
        return cosAngleEnabled;
    }

    /**
     * Bond angles above this limit, in radians, get type 6 (linear) instead of 2.
     */
    public void setLinearBondAngleLimit(double linearBondAngleLimit) {
        this.linearBondAngleLimit = linearBondAngleLimit;
    }

    double getLinearBondAngleLimit() {
        return linearBondAngleLimit;
    }

    public InternalCoordinate[] getInternalCoordinates() {
        return internals.toArray(new InternalCoordinate[0]);
    }

    public void removeInternalCoordinate(InternalCoordinate ic) {
        internals.remove(ic);
    }

    public InternalCoordinate[] getInternalsForType(int type) {
        return internals.stream().filter(ic -> ic.getType() == type).toArray(InternalCoordinate[]::new);
    }

    public double[] getCartesianCoordinates() {
        return cartesianCoordinates;
    }

    /**
     * Uses the given array itself, x, y, z per atom; every internal coordinate follows it.
     */
    public void setCartesianCoordinates(double[] x) {
        cartesianCoordinates = x;
        version++;
    }

    int getVersion() {
        return version;
    }
}
