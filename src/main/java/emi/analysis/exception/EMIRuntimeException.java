/*
 * Unchecked counterpart of the checked analysis exception, so callers need not declare it; message
 * and cause go to RuntimeException.
 */
package emi.analysis.exception;

public class EMIRuntimeException extends RuntimeException {
	
	public EMIRuntimeException() {
		super();
	}

	public EMIRuntimeException(String message) {
		super(message);
	}
	
	public EMIRuntimeException(String message, Throwable cause) {
		super(message, cause);
	}

	
	private static final long serialVersionUID = 2596270618853480974L;

}
