/*
 * Checks how DefaultTransitionJson renders the interpreter's JSON array. Each element becomes one
 * line chosen by its transitionIdKind, elements are joined by a /\ line, and an unknown kind
 * renders an error line.
 */
package emi.analysis.json;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class DefaultTransitionJsonTest {

	private static String transition(String kind, String names, String vertices) {
		return "{\"activeObject\":\"lamp\",\"transitionIdKind\":\"" + kind + "\",\"transitions\":[" + names
				+ "],\"vertices\":[" + vertices + "],\"source\":\"off\",\"target\":\"on\"}";
	}

	@Test
	void rendersEachKindJoinedByConjunctionLines() {
		// The explicit element pairs vertices with transition names, and an empty name gives a
		// bare arrow. An implicit element with empty lists falls back to source and target.
		String json = "[" + transition("explicit", "\"push\",\"\"", "\"off\",\"dim\",\"on\"") + ","
				+ transition("implicit", "", "") + "," + transition("initial", "", "") + ","
				+ transition("no", "", "") + "," + transition("stuttering", "", "") + ","
				+ transition("bogus", "", "") + "]";

		assertEquals("|lamp|   off -(push)-> dim --> on\n/\\\n"
				+ "|lamp|   off -> on\n/\\\n"
				+ "Initial transition\n/\\\n"
				+ "No transition\n/\\\n"
				+ "Stuttering transition\n/\\\n"
				+ "*** Json deserialization error ***", new DefaultTransitionJson().deserialize(json));
	}

	@Test
	void emptyArrayGivesEmptyText() {
		assertEquals("", new DefaultTransitionJson().deserialize("[]"));
	}

}
