/*
 * Runs EMIServer.serve over in-memory streams with only translation registered under code 2. Each
 * scenario sends an unknown code 9 request, then a code 2 request carrying a serialized one-part
 * composite, against a scripted interpreter reply. message and concat build protocol frames and
 * are shared with ServiceEvaluateAtomsTest.
 */
package emi.analysis.server;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import emi.analysis.com.StreamConnection;
import emi.analysis.model.EMIFireableTransition;
import emi.analysis.model.EMIFireableTransitionComposite;
import emi.analysis.protocol.EMIProtocolFireableTransitionComposite;
import emi.analysis.server.translator.Translator;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ServiceTranslateFireableTransitionTest {

	static byte[] message(int code, byte[] body) {
		// A frame is one code byte, a four-byte big-endian body length, then the body, matching
		// the 5-byte EMIProtocol.SIZEOF_HEADER.
		return ByteBuffer.allocate(5 + body.length).put((byte) code).putInt(body.length).put(body).array();
	}

	static byte[] concat(byte[]... parts) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		for (byte[] part : parts) {
			bytes.writeBytes(part);
		}
		return bytes.toByteArray();
	}

	private final byte[] composite = EMIProtocolFireableTransitionComposite.serialize(new EMIFireableTransitionComposite(
			List.of(new EMIFireableTransition("explicit lamp off push on".getBytes())), new byte[0]));

	private final ByteArrayOutputStream toInterpreter = new ByteArrayOutputStream();
	private final ByteArrayOutputStream toClient = new ByteArrayOutputStream();

	private void serve(byte[] interpreterReply) throws IOException {
		Translator translator = new Translator(new StreamConnection(new ByteArrayInputStream(interpreterReply), toInterpreter), false);
		Map<Byte, EMIServer.AService> services = Map.of((byte) 2, new ServiceTranslateFireableTransition(translator, true));
		byte[] requests = concat(message(9, new byte[] {1, 2, 3}), message(2, composite));

		// The client's stream ends after its requests.
		assertThrows(EOFException.class, () -> EMIServer.serve(new StreamConnection(new ByteArrayInputStream(requests), toClient), services));
	}

	@Test
	void translatesThroughTheInterpreter() throws IOException {
		serve(message(102, ("[{\"activeObject\":\"lamp\",\"transitionIdKind\":\"explicit\",\"transitions\":[\"push\"],"
				+ "\"vertices\":[\"off\",\"on\"],\"source\":\"off\",\"target\":\"on\"}]").getBytes()));

		// The translator forwards the client's composite bytes to the interpreter unchanged as
		// request 2.
		assertArrayEquals(message(2, composite), toInterpreter.toByteArray());
		// An unknown code gets 1, and the next request is served.
		assertArrayEquals(concat(message(1, new byte[0]), message(102, "|lamp|   off -(push)-> on".getBytes())),
				toClient.toByteArray());
	}

	@Test
	void interpreterFailureGivesReplyOne() throws IOException {
		// Reply 1 is not 102, so EMIProtocol.request throws, and the client gets 1 for the
		// translation request as well.
		serve(message(1, new byte[0]));

		assertArrayEquals(concat(message(1, new byte[0]), message(1, new byte[0])), toClient.toByteArray());
	}

}
