/*
 * Pins down the value semantics of EMIFireableTransitionComposite. Equality and hash code depend
 * only on the marshaled data bytes, createCopy gives an independent list and array, and toString
 * joins the parts' hex forms with a /\ line.
 */
package emi.analysis.model;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class EMIFireableTransitionCompositeTest {

	private final EMIFireableTransition first = new EMIFireableTransition(new byte[] {0x0a, 0x1b});
	private final EMIFireableTransition second = new EMIFireableTransition(new byte[] {(byte) 0xff});

	@Test
	void equalityIsByDataAlone() {
		EMIFireableTransitionComposite composite = new EMIFireableTransitionComposite(List.of(first), new byte[] {1, 2});

		// A different transition list with the same data still compares equal, so the list takes
		// no part in equals or hashCode.
		assertEquals(composite, new EMIFireableTransitionComposite(List.of(second), new byte[] {1, 2}));
		assertEquals(composite.hashCode(), new EMIFireableTransitionComposite(new ArrayList<>(), new byte[] {1, 2}).hashCode());
		assertNotEquals(composite, new EMIFireableTransitionComposite(List.of(first), new byte[] {1, 3}));
		assertNotEquals(composite, "not a composite");
	}

	@Test
	void createCopyCopiesListAndData() {
		EMIFireableTransitionComposite composite = new EMIFireableTransitionComposite(List.of(first, second), new byte[] {1, 2});
		EMIFireableTransitionComposite copy = composite.createCopy();

		assertEquals(composite, copy);
		assertNotSame(composite.getData(), copy.getData());
		assertNotSame(composite.getTransitions(), copy.getTransitions());
		assertEquals(composite.getTransitions(), copy.getTransitions());
		// Writing into the copy's array leaves the original's bytes unchanged, which shows that
		// the data is copied and not shared.
		copy.getData()[0] = 9;
		assertArrayEquals(new byte[] {1, 2}, composite.getData());
	}

	@Test
	void toStringJoinsTransitions() {
		// Each part prints as lowercase hex, so bytes 0x0a and 0x1b give 0a1b, and the composite's
		// own empty data does not appear.
		assertEquals("0a1b\n/\\\nff", new EMIFireableTransitionComposite(List.of(first, second), new byte[0]).toString());
	}

}
