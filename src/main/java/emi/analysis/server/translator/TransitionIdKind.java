package emi.analysis.server.translator;

/**
 * Kinds of transition ids, as the interpreter names them in its JSON ("transitionIdKind").
 */
public enum TransitionIdKind {
	NO_TRANSITION_ID("no"),
	INITIAL_TRANSITION_ID("initial"),
	IMPLICIT_TRANSITION_ID("implicit"),
	STUTTERING_TRANSITION_ID("stuttering"),
	EXPLICIT_TRANSITION_ID("explicit");

	TransitionIdKind(String stringValue) {
		this.stringValue = stringValue;
	}

	public String getStringValue() {
		return stringValue;
	}


	private final String stringValue;

}
