package beldetia.marvin.modelling.util;

/**
 * Lets a caller stop a long calculation, such as an optimization, between its steps.
 */
public interface SimpleCanceller {

    boolean isCancelled();
}
