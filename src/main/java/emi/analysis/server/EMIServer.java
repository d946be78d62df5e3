/*
 * Runs the analysis server. It parses options, connects once to the interpreter, registers
 * translation under code 2 and atom evaluation under code 3, then accepts clients one at a time.
 * Both services share that single interpreter connection, and clients are served one after
 * another, so their exchanges with the interpreter follow one another on it.
 */
package emi.analysis.server;

import emi.analysis.com.IConnection;
import emi.analysis.com.StreamConnection;
import emi.analysis.model.EMIModel;
import emi.analysis.protocol.EMIProtocol;
import emi.analysis.server.atom.AtomManager;
import emi.analysis.server.log.Log;
import emi.analysis.server.translator.Translator;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

/**
 * Analysis server: serves one client after another, handing each request to the service of its
 * code. Options: --port N, --interpreter HOST:PORT, --emi-home DIR, --model DIR, --target T,
 * --compiler PREFIX, --make TOOL, --log.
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


	public static void main(String[] args) throws IOException {
		Map<String, String> options = new HashMap<String, String>();
		boolean log = false;
		for (int i = 0; i < args.length; i++) {
			if (args[i].equals("--log")) {
				log = true;
			} else {
				// Every option except --log takes the next argument as its value, so a final
				// option given with no value throws ArrayIndexOutOfBoundsException.
				options.put(args[i], args[++i]);
			}
		}

		Map<Byte, AService> services = new HashMap<Byte, AService>();
		// A failure while checking the directories, connecting to the interpreter or setting up
		// the atom manager prints its message and exits with status 1 before any port is opened.
		try {
			String emiHome = EMIModel.checkEMIHome(options.get("--emi-home"));
			String emiModel = EMIModel.checkEMIModel(options.get("--model"));

			String[] interpreter = options.getOrDefault("--interpreter", DEFAULT_INTERPRETER).split(":");
			Socket interpreterSocket = new Socket(interpreter[0], Integer.parseInt(interpreter[1]));
			IConnection interpreterConnection = new StreamConnection(interpreterSocket.getInputStream(),
																	 interpreterSocket.getOutputStream());

			AtomManager atomManager = new AtomManager(interpreterConnection, emiHome, emiModel, options.get("--target"),
													  options.get("--compiler"), options.get("--make"), log);
			services.put((byte) 2, new ServiceTranslateFireableTransition(new Translator(interpreterConnection, log), log));
			services.put((byte) 3, new ServiceEvaluateAtoms(atomManager, interpreterConnection, log));
		} catch (IOException e) {
			System.err.println(e.getMessage());
			System.exit(1);
		}

		try (ServerSocket serverSocket = new ServerSocket(Integer.parseInt(options.getOrDefault("--port", DEFAULT_PORT)))) {
			Log.i("Listening on port " + serverSocket.getLocalPort());
			while (true) {
				// serve returns only by throwing. An IOException, such as the EOFException of a
				// closed client stream, is logged as a disconnect, try-with-resources closes the
				// socket, and the next client is accepted.
				try (Socket client = serverSocket.accept()) {
					Log.i("Client connected");
					serve(new StreamConnection(client.getInputStream(), client.getOutputStream()), services);
				} catch (IOException e) {
					Log.i("Client disconnected");
				}
			}
		}
	} // main()


	/**
	 * Answers one client's requests until its connection ends. A request of an unknown code has its
	 * body skipped and gets reply 1.
	 */
	static void serve(IConnection connection, Map<Byte, AService> services) throws IOException {
		while (true) {
			// The header alone is read here. The service must consume exactly header.size body
			// bytes, or the next header would be read from the wrong position.
			EMIProtocol.Header header = EMIProtocol.readHeader(connection);
			AService service = services.get(header.code);
			if (service != null) {
				service.execute(header, connection);
			} else {
				// The unknown body is read and dropped so that the next header starts at the right
				// byte; reply 1 carries an empty body.
				connection.read(header.size);
				EMIProtocol.writeHeader(connection, new EMIProtocol.Header((byte) 1));
			}
		}
	} // serve()


	private static final String DEFAULT_PORT = "4000";

	private static final String DEFAULT_INTERPRETER = "localhost:4001";

	private EMIServer() {}

}
