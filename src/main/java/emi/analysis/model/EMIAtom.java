package emi.analysis.model;

/**
 * An atomic proposition of the model: an id and the code that computes it.
 */
public class EMIAtom {

	public EMIAtom(int id, String code) {
		this.id = id;
		this.code = code;
	}

	public String getStringCode() {
		return code;
	}

	public String getIdHexa() {
		return Integer.toHexString(id);
	}


	private int id;

	private String code;
}
