/*
 * Round-trips composites through EMIProtocolFireableTransitionComposite. serialize writes a part
 * count and each length-prefixed part, deserializeOne reads one composite and returns the bytes it
 * used, and deserialize first reads a composite count.
 */
package emi.analysis.protocol;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import emi.analysis.model.EMIFireableTransition;
import emi.analysis.model.EMIFireableTransitionComposite;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class EMIProtocolFireableTransitionCompositeTest {

	private static EMIFireableTransitionComposite composite(String... transitions) {
		List<EMIFireableTransition> list = new ArrayList<EMIFireableTransition>();
		for (String transition : transitions) {
			list.add(new EMIFireableTransition(transition.getBytes()));
		}
		return new EMIFireableTransitionComposite(list, new byte[0]);
	}

	@Test
	void serializeThenDeserializeOneGivesAnEqualComposite() {
		EMIFireableTransitionComposite original = composite("explicit lamp off push on", "implicit timer idle - idle");
		byte[] data = EMIProtocolFireableTransitionComposite.serialize(original);
		// The total is 4 for the part count, then 4 plus 25 and 4 plus 26 for the two
		// length-prefixed texts, which makes 63 bytes.
		assertEquals(4 + 4 + 25 + 4 + 26, EMIProtocolFireableTransitionComposite.getSize(original));

		ArrayList<EMIFireableTransitionComposite> decoded = new ArrayList<EMIFireableTransitionComposite>();
		// Three zero bytes follow the composite, so a result of 63 shows that deserializeOne stops
		// at the composite's end and does not consume the whole array.
		byte[] withTrailer = ByteBuffer.allocate(data.length + 3).put(data).array();
		assertEquals(data.length, EMIProtocolFireableTransitionComposite.deserializeOne(decoded, withTrailer));

		EMIFireableTransitionComposite composite = decoded.get(0);
		// The decoded composite keeps exactly the bytes it occupied on the wire as its data.
		assertArrayEquals(data, composite.getData());
		assertEquals("explicit lamp off push on", new String(composite.getTransitions().get(0).getData()));
		assertArrayEquals(data, EMIProtocolFireableTransitionComposite.serialize(composite));
	}

	@Test
	void deserializeReadsEveryComposite() {
		byte[] first = EMIProtocolFireableTransitionComposite.serialize(composite("initial"));
		byte[] second = EMIProtocolFireableTransitionComposite.serialize(composite("explicit a s t u", "stuttering"));
		// The array holds a leading count of 2, then the two composites back to back, so the
		// returned length must cover all of it.
		byte[] data = ByteBuffer.allocate(4 + first.length + second.length).putInt(2).put(first).put(second).array();

		ArrayList<EMIFireableTransitionComposite> decoded = new ArrayList<EMIFireableTransitionComposite>();
		assertEquals(data.length, EMIProtocolFireableTransitionComposite.deserialize(decoded, data));

		assertEquals(2, decoded.size());
		assertArrayEquals(first, decoded.get(0).getData());
		assertArrayEquals(second, decoded.get(1).getData());
		assertEquals("stuttering", new String(decoded.get(1).getTransitions().get(1).getData()));
	}

}
