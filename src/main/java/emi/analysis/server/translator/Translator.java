package emi.analysis.server.translator;

import emi.analysis.com.IConnection;
import emi.analysis.json.DefaultTransitionJson;
import emi.analysis.model.EMIFireableTransitionComposite;
import emi.analysis.protocol.EMIProtocol;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Has the model's interpreter describe a composite transition in JSON, and renders it as text.
 */
public class Translator {

	public Translator(IConnection interpreterConnection, boolean log) {
		this.interpreterConnection = interpreterConnection;
		this.log = log;
	}

	public boolean hasLog() {
		return this.log;
	}


	/**
	 * Sends the composite's bytes as request 2; the interpreter answers 102 and a JSON array.
	 */
	public String translate(EMIFireableTransitionComposite transition) throws TranslatorException {
		try {
			byte[] json = EMIProtocol.request(interpreterConnection, (byte) 2, transition.getData());
			return transitionJson.deserialize(new String(json, StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new TranslatorException("interpreter: " + e.getMessage());
		}
	} // translate()


	private IConnection interpreterConnection;

	private DefaultTransitionJson transitionJson = new DefaultTransitionJson();

	private boolean log;

}
