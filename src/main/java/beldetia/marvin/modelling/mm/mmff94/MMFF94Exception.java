/*
 * Checked exception thrown while building MMFF94 terms, for null or empty molecules and for
 * missing bond or stretch-bend parameters.
 */
package beldetia.marvin.modelling.mm.mmff94;

public class MMFF94Exception extends Exception {

	private static final long serialVersionUID = 2519440622849205792L;

	public MMFF94Exception() {
		super();
	}

	public MMFF94Exception(String message) {
		super(message);
	}

	public MMFF94Exception(Throwable cause) {
		super(cause);
	}

	public MMFF94Exception(String message, Throwable cause) {
		super(message, cause);
	}

}
