package emi.analysis.server;

import emi.analysis.com.IConnection;
import emi.analysis.protocol.EMIProtocol;

import java.io.IOException;

/**
 * Analysis server.
 */
public final class EMIServer {

	/**
	 * Answers the requests of one code.
	 */
	public static abstract class AService {

		public AService(boolean log) {
			this.log = log;
		}

		public abstract void execute(EMIProtocol.Header header, IConnection connection) throws IOException;

		protected boolean log;
	}


	private EMIServer() {}

}
