package emi.analysis.server.translator;

import emi.analysis.exception.EMIException;

/**
 * A transition could not be translated.
 */
public class TranslatorException extends EMIException {

	public TranslatorException(String message) {
		super(message);
	}


	private static final long serialVersionUID = 4410581637259871372L;

}
