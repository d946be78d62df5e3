package emi.analysis.protocol;

import java.nio.charset.StandardCharsets;

public final class EMIProtocolTranslation {

	private EMIProtocolTranslation() {}


	/**
	 * One byte per char, so the text's length is the body's size.
	 */
	public static byte[] serialize(String translation) {
		return translation.getBytes(StandardCharsets.ISO_8859_1);
	}  // serialize()

}
