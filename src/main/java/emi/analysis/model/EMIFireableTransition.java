package emi.analysis.model;

import java.util.HexFormat;

/**
 * One fireable transition as the interpreter marshals it: bytes that Java does not interpret.
 */
public class EMIFireableTransition {

	public EMIFireableTransition(byte[] data) {
		this.data = data;
	}

	public byte[] getData() {
		return data;
	}


	@Override
	public String toString() {
		return HexFormat.of().formatHex(data);
	} // toString()


	private byte[] data; // marshaled run-time data
}
