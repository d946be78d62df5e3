package emi.analysis.server.atom;

import emi.analysis.com.IConnection;
import emi.analysis.model.EMIAtom;
import emi.analysis.protocol.EMIProtocol;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Java side of the interpreter's atom bank: which atoms are built, which ones an evaluation uses,
 * and the requests that ask the interpreter for its limits and for an evaluation.
 */
public final class AtomBank {

	public AtomBank(IConnection interpreterConnection, boolean log) {
		this.interpreterConnection = interpreterConnection;
		this.log = log;
	}


	/**
	 * Asks the interpreter for its limits (request 4, reply 104 with the bank max and size max).
	 */
	public void init(String emiModel, String target, String atomsDir) throws IOException {
		this.atomsDir = atomsDir;

		ByteBuffer body = ByteBuffer.wrap(EMIProtocol.request(interpreterConnection, (byte) 4, new byte[0]));
		this.interpreterAtomsBankMax = body.getInt();
		this.interpreterAtomsSizeMax = body.getInt();
	}

	public int getInterpreterAtomsBankMax() {
		return interpreterAtomsBankMax;
	}

	public int getInterpreterAtomsSizeMax() {
		return interpreterAtomsSizeMax;
	}


	public void prepareEvaluation() {
		evaluation.clear();
	}

	/**
	 * Adds the atom to this evaluation; true when it is built already.
	 */
	public boolean registerEvaluation(EMIAtom atom) {
		evaluation.add(atom);
		return built.contains(atom.getIdHexa());
	}

	public void registerFirstEvaluation(EMIAtom atom) {
		built.add(atom.getIdHexa());
	}


	/**
	 * Sends request 3: the path of each compiled atom of this evaluation, then the params.
	 */
	public void evaluate(List<byte[]> params) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream body = new DataOutputStream(bytes);

		body.writeInt(evaluation.size());
		for (EMIAtom atom : evaluation) {
			writeBytes(body, (atomsDir + "atom_" + atom.getIdHexa() + ".so").getBytes(StandardCharsets.UTF_8));
		}
		body.writeInt(params.size());
		for (byte[] param : params) {
			writeBytes(body, param);
		}

		EMIProtocol.writeHeader(interpreterConnection, new EMIProtocol.Header((byte) 3, bytes.size()));
		interpreterConnection.write(bytes.toByteArray());
	}

	private static void writeBytes(DataOutputStream body, byte[] data) throws IOException {
		body.writeInt(data.length);
		body.write(data);
	}


	private IConnection interpreterConnection;

	private boolean log;

	private String atomsDir;

	private int interpreterAtomsBankMax;
	private int interpreterAtomsSizeMax;

	private Set<String> built = new HashSet<String>(); // ids of the compiled atoms

	private List<EMIAtom> evaluation = new ArrayList<EMIAtom>();

}
