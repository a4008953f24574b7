package beldetia.marvin.modelling.linalg.internals;

/**
 * One internal coordinate of an {@link InternalCoordinateSystem}: a bond length (type 1, in
 * Angstrom), a bond angle (2, or 6 above the system's linear limit), a torsion (3) or a Wilson
 * out-of-plane angle (4, the central atom second), all angles in radians. Its value and B-matrix
 * line follow the system's current Cartesian coordinates.
 */
public class InternalCoordinate {

    /**
     * The derivatives of the coordinate with respect to the Cartesian coordinates of its atoms,
     * three entries per atom in the order of getAtomIndeces.
     */
    public static class BMatrixLine {

        private final double[] line;

        BMatrixLine(double[] line) {
            this.line = line;
        }

        public double[] getLineArray() {
            return line;
        }
    }

    private final int type;
    private final int[] atoms;
    private final InternalCoordinateSystem system;
    private int version = -1;
    private double value;
    private BMatrixLine bMatrixLine;

    InternalCoordinate(int type, int[] atoms, InternalCoordinateSystem system) {
        this.type = type;
        this.atoms = atoms;
        this.system = system;
    }

    public int getType() {
        return type == 2 && getValue() > system.getLinearBondAngleLimit() ? 6 : type;
    }

    public int[] getAtomIndeces() {
        return atoms;
    }

    public double getValue() {
        update();
        return value;
    }

    public BMatrixLine getBMatrixLine() {
        update();
        return bMatrixLine;
    }

    /**
     * Returns the Cartesian coordinates of the whole system, x, y, z per atom.
     */
    public double[] getCartesianCoordinates() {
        return system.getCartesianCoordinates();
    }

    private double[] vector(int from, int to) {
        double[] x = system.getCartesianCoordinates();
        return new double[]{x[3 * to] - x[3 * from], x[3 * to + 1] - x[3 * from + 1], x[3 * to + 2] - x[3 * from + 2]};
    }

    private static double dot(double[] a, double[] b) {
        return a[0] * b[0] + a[1] * b[1] + a[2] * b[2];
    }

    private static double[] cross(double[] a, double[] b) {
        return new double[]{a[1] * b[2] - a[2] * b[1], a[2] * b[0] - a[0] * b[2], a[0] * b[1] - a[1] * b[0]};
    }

    /**
     * Returns s * a + t * b.
     */
    private static double[] sum(double s, double[] a, double t, double[] b) {
        return new double[]{s * a[0] + t * b[0], s * a[1] + t * b[1], s * a[2] + t * b[2]};
    }

    private void update() {
        if (version == system.getVersion()) {
            return;
        }
        version = system.getVersion();
        double[][] d;
        switch (type) {
        case 1: {
            double[] u = vector(atoms[0], atoms[1]);
            value = Math.sqrt(dot(u, u));
            d = new double[][]{sum(-1 / value, u, 0, u), sum(1 / value, u, 0, u)};
        }
        break;
        case 2: {
            double[] u = vector(atoms[1], atoms[0]);
            double[] v = vector(atoms[1], atoms[2]);
            double lu = Math.sqrt(dot(u, u));
            double lv = Math.sqrt(dot(v, v));
            double cos = dot(u, v) / (lu * lv);
            // at exactly 180 degrees the derivatives below are 0 / 0; the floor makes them 0
            double sin = Math.max(1e-12, Math.sqrt(dot(cross(u, v), cross(u, v))) / (lu * lv));
            value = system.isCosAngleEnabled() ? Math.acos(Math.max(-1, Math.min(1, cos))) : Math.atan2(sin, cos);
            double[] di = sum(-1 / (sin * lu * lv), v, cos / (sin * lu * lu), u);
            double[] dk = sum(-1 / (sin * lu * lv), u, cos / (sin * lv * lv), v);
            d = new double[][]{di, sum(-1, di, -1, dk), dk};
        }
        break;
        case 3: {
            double[] b1 = vector(atoms[0], atoms[1]);
            double[] b2 = vector(atoms[1], atoms[2]);
            double[] b3 = vector(atoms[2], atoms[3]);
            double[] n1 = cross(b1, b2);
            double[] n2 = cross(b2, b3);
            double l2 = Math.sqrt(dot(b2, b2));
            value = Math.atan2(l2 * dot(b1, n2), dot(n1, n2));
            double[] di = sum(-l2 / dot(n1, n1), n1, 0, n1);
            double[] dl = sum(l2 / dot(n2, n2), n2, 0, n2);
            double p = dot(b1, b2) / (l2 * l2);
            double q = dot(b3, b2) / (l2 * l2);
            d = new double[][]{di, sum(-1 - p, di, q, dl), sum(-1 - q, dl, p, di), dl};
        }
        break;
        default: {
            double[] u = vector(atoms[1], atoms[0]);
            double[] v = vector(atoms[1], atoms[2]);
            double[] w = vector(atoms[1], atoms[3]);
            double[] c = cross(u, v);
            double lc = Math.sqrt(dot(c, c));
            double lw = Math.sqrt(dot(w, w));
            double sin = dot(c, w) / (lc * lw);
            value = Math.asin(sin);
            double f = 1 / Math.cos(value);
            double[] g = sum(1 / (lc * lw), w, -sin / (lc * lc), c);
            double[] di = sum(f, cross(v, g), 0, g);
            double[] dk = sum(f, cross(g, u), 0, g);
            double[] dl = sum(f / (lc * lw), c, -f * sin / (lw * lw), w);
            d = new double[][]{di, sum(-1, sum(1, di, 1, dk), -1, dl), dk, dl};
        }
        }
        double[] line = new double[3 * d.length];
        for (int i = 0; i < d.length; i++) {
            System.arraycopy(d[i], 0, line, 3 * i, 3);
        }
        bMatrixLine = new BMatrixLine(line);
    }
}
