/*
 * Drives ServiceEvaluateAtoms and AtomManager against a scripted interpreter: a stream of canned
 * replies to read and a buffer that captures every request. The temporary model receives the
 * Makefile from stubs/model/atoms, so atoms are really compiled to .so files. The tests check that
 * atoms are built once, that the interpreter's reply is relayed, and that refusals send no
 * evaluation.
 */
package emi.analysis.server;

import static emi.analysis.server.ServiceTranslateFireableTransitionTest.concat;
import static emi.analysis.server.ServiceTranslateFireableTransitionTest.message;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import emi.analysis.com.IConnection;
import emi.analysis.com.StreamConnection;
import emi.analysis.model.EMIAtom;
import emi.analysis.protocol.EMIProtocol;
import emi.analysis.server.atom.AtomManagementException;
import emi.analysis.server.atom.AtomManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ServiceEvaluateAtomsTest {

	@TempDir
	Path model;

	private final ByteArrayOutputStream toInterpreter = new ByteArrayOutputStream();

	// The interpreter answers request 4 with a bank max of 2, then the given replies.
	private IConnection interpreter(byte[]... replies) throws IOException {
		// Files.copy with no replace option throws when the target exists, so each test calls this
		// once on its fresh temporary model.
		Files.createDirectories(model.resolve("atoms"));
		Files.copy(Path.of("stubs/model/atoms/Makefile"), model.resolve("atoms/Makefile"));
		byte[] limits = message(104, ByteBuffer.allocate(8).putInt(2).putInt(4096).array());
		return new StreamConnection(new ByteArrayInputStream(concat(limits, concat(replies))), toInterpreter);
	}

	/**
	 * An Integer is written as four big-endian bytes and a byte array as its length then its
	 * bytes, the framing that EMIProtocol.getBytes reads.
	 */
	private static byte[] lengthPrefixed(Object... items) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		for (Object item : items) {
			if (item instanceof Integer) {
				out.writeInt((Integer) item);
			} else {
				out.writeInt(((byte[]) item).length);
				out.write((byte[]) item);
			}
		}
		return bytes.toByteArray();
	}

	@Test
	void buildsAtomsOnceAndRelaysTheirEvaluation() throws IOException {
		IConnection interpreter = interpreter(message(103, new byte[] {1, 1}), message(103, new byte[] {0, 0}));
		AtomManager atomManager = new AtomManager(interpreter, "stubs/emi-home", model.toString(), null, null, null, false);
		ServiceEvaluateAtoms service = new ServiceEvaluateAtoms(atomManager, interpreter, false);
		// Atom 1 has the code p[0] > 3 and atom 2 has p[0] + p[1] == 10; the params are two
		// four-byte values, both 5.
		byte[] atoms = lengthPrefixed(2, 1, "p[0] > 3".getBytes(), 2, "p[0] + p[1] == 10".getBytes());
		byte[] five = ByteBuffer.allocate(4).putInt(5).array();
		byte[] request = concat(atoms, lengthPrefixed(2, five, five));

		ByteArrayOutputStream toClient = new ByteArrayOutputStream();
		service.execute(new EMIProtocol.Header((byte) 3, request.length), new StreamConnection(new ByteArrayInputStream(request), toClient));

		assertArrayEquals(message(103, new byte[] {1, 1}), toClient.toByteArray());
		assertTrue(Files.exists(model.resolve("atoms/atom_1.so")) && Files.exists(model.resolve("atoms/atom_2.so")));
		String atomsDir = model + "/atoms/";
		// The interpreter saw only the limits request and one request 3, which names each atom's
		// .so under the model's atoms directory and is followed by the same params.
		assertArrayEquals(concat(message(4, new byte[0]), message(3, lengthPrefixed(2, (atomsDir + "atom_1.so").getBytes(),
				(atomsDir + "atom_2.so").getBytes(), 2, five, five))), toInterpreter.toByteArray());

		// A second evaluation builds nothing.
		Files.delete(model.resolve("atoms/atom_1.so"));
		toClient.reset();
		service.execute(new EMIProtocol.Header((byte) 3, request.length), new StreamConnection(new ByteArrayInputStream(request), toClient));
		assertArrayEquals(message(103, new byte[] {0, 0}), toClient.toByteArray());
		assertFalse(Files.exists(model.resolve("atoms/atom_1.so")));
	}

	@Test
	void refusesMoreAtomsThanTheBankMaxAndCodeThatDoesNotCompile() throws IOException {
		AtomManager atomManager = new AtomManager(interpreter(), "stubs/emi-home", model.toString(), null, null, null, false);
		ArrayList<EMIAtom> atoms = new ArrayList<EMIAtom>(List.of(new EMIAtom(1, "1"), new EMIAtom(2, "1"), new EMIAtom(3, "1")));

		// Three atoms exceed the bank max of 2 from the scripted limits reply, and the message
		// quotes that limit.
		assertEquals("too many atoms to evaluate (limit: 2)",
				assertThrows(AtomManagementException.class, () -> atomManager.evaluate(atoms, List.of())).getMessage());

		String log = model + "/atoms/log/atom_1f";
		// Id 31 is 1f in hex, which names both the failing atom and its compiler log under
		// atoms/log.
		assertEquals("compilation error on atom 1f (see: " + log + ")", assertThrows(AtomManagementException.class,
				() -> atomManager.evaluate(new ArrayList<EMIAtom>(List.of(new EMIAtom(31, "p[0] >"))), List.of())).getMessage());
		assertTrue(Files.readString(Path.of(log)).contains("error"));
		// Neither refusal sent anything to the interpreter beyond the initial limits request.
		assertEquals(message(4, new byte[0]).length, toInterpreter.size());
	}

}
