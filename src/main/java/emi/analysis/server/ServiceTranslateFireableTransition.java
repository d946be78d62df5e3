/*
 * Server service that reads one composite fireable transition from the connection and asks the
 * Translator for its text. On success it answers with a header of type 102 followed by the
 * serialized translation. If the translator is missing or fails, it answers with a header of type
 * 1 and no body.
 */
package emi.analysis.server;

import emi.analysis.com.IConnection;
import emi.analysis.model.EMIFireableTransitionComposite;
import emi.analysis.protocol.EMIProtocol;
import emi.analysis.protocol.EMIProtocolFireableTransitionComposite;
import emi.analysis.protocol.EMIProtocolTranslation;
import emi.analysis.server.log.Log;
import emi.analysis.server.translator.Translator;
import emi.analysis.server.translator.TranslatorException;

import java.io.IOException;
import java.util.ArrayList;

public class ServiceTranslateFireableTransition extends EMIServer.AService {

	/**
	 * A null translator is accepted; the service still answers each request, always with the type
	 * 1 header.
	 */
	public ServiceTranslateFireableTransition(Translator translator, boolean log) {
		super(log);
		
		this.translator = translator;				
		if (this.translator != null) {
			Log.i("Service: translation of fireable transitions");
		}
	}
	
	
	@Override
	public void execute(EMIProtocol.Header header, IConnection connection) throws IOException {
		ArrayList<EMIFireableTransitionComposite> compositeFireableTransitions = new ArrayList<EMIFireableTransitionComposite>();
		
		// Reads exactly header.size bytes, which must hold a single composite with no count
		// prefix.
		EMIProtocolFireableTransitionComposite.deserializeOne(compositeFireableTransitions,
				                                              connection.read(header.size));
		EMIFireableTransitionComposite transition = compositeFireableTransitions.get(0); // exactly one composite fireable transition

		try {

			if (this.translator == null) {
				throw new TranslatorException("not available");
			}
		
			// Logged when either this service or the translator has logging enabled.
			if (this.log || translator.hasLog()) {
				Log.d("Service: translate fireable transition (" + transition.toString() + ")");
			}

			String translation = this.translator.translate(transition);
			EMIProtocol.writeHeader(connection, new EMIProtocol.Header((byte) 102, translation.length()));
			connection.write(EMIProtocolTranslation.serialize(translation));
		} catch (TranslatorException e) {
			Log.e("Translation service: " + e.getMessage());			
			EMIProtocol.writeHeader(connection, new EMIProtocol.Header((byte) 1));						
		}
	}

	
	private Translator translator;

}
