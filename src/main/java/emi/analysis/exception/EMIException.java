/*
 * Checked exception for the analysis code; each constructor passes its message and cause straight
 * to Exception.
 */
package emi.analysis.exception;

public class EMIException extends Exception {
	
	public EMIException() {
		super();
	}

	public EMIException(String message) {
		super(message);
	}
	
	public EMIException(String message, Throwable cause) {
		super(message, cause);
	}

	
	private static final long serialVersionUID = 7831201319371286551L;

}
