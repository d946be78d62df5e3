package emi.analysis.server.atom;

import emi.analysis.exception.EMIException;

/**
 * Atoms could not be built or evaluated.
 */
public class AtomManagementException extends EMIException {

	public AtomManagementException(String message) {
		super(message);
	}


	private static final long serialVersionUID = 6927311084365910257L;

}
