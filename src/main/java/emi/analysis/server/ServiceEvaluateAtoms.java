package emi.analysis.server;

import emi.analysis.com.IConnection;
import emi.analysis.model.EMIAtom;
import emi.analysis.protocol.EMIProtocol;
import emi.analysis.server.atom.AtomManagementException;
import emi.analysis.server.atom.AtomManager;
import emi.analysis.server.log.Log;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Decodes atoms and params from the request body, has the atom manager build them and the
 * interpreter evaluate them, then relays the interpreter's answer.
 */
public class ServiceEvaluateAtoms extends EMIServer.AService {

	public ServiceEvaluateAtoms(AtomManager atomManager, IConnection interpreterConnection, boolean log) {
		super(log);

		this.atomManager = atomManager;
		this.interpreterConnection = interpreterConnection;
		Log.i("Service: evaluation of atoms");
	}


	@Override
	public void execute(EMIProtocol.Header header, IConnection connection) throws IOException {
		ByteBuffer body = ByteBuffer.wrap(connection.read(header.size));

		// int n, n x (int id, int length, code), then int m, m x (int length, param)
		ArrayList<EMIAtom> atoms = new ArrayList<EMIAtom>();
		for (int n = body.getInt(); n > 0; n--) {
			int id = body.getInt();
			atoms.add(new EMIAtom(id, new String(EMIProtocol.getBytes(body), StandardCharsets.UTF_8)));
		}
		List<byte[]> params = new ArrayList<byte[]>();
		for (int m = body.getInt(); m > 0; m--) {
			params.add(EMIProtocol.getBytes(body));
		}

		try {
			if (this.log || atomManager.hasLog()) {
				Log.d("Service: evaluate " + atoms.size() + " atoms on " + params.size() + " params");
			}

			atomManager.evaluate(atoms, params);
			EMIProtocol.Header reply = EMIProtocol.readHeader(interpreterConnection);
			byte[] results = interpreterConnection.read(reply.size);
			EMIProtocol.writeHeader(connection, reply);
			connection.write(results);
		} catch (AtomManagementException e) {
			Log.e("Atoms evaluation service: " + e.getMessage());
			EMIProtocol.writeHeader(connection, new EMIProtocol.Header((byte) 1));
		}
	}


	private AtomManager atomManager;

	private IConnection interpreterConnection;

}
