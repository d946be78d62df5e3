/*
 * Turns a JSON array of transition descriptions into readable multi-line text. deserialize parses
 * the array and joins the text of each element with a "/\" line between them.
 * deserializeOneTransition chooses a format from the element's transitionIdKind field, compared
 * against the string values of TransitionIdKind.
 */
package emi.analysis.json;

import emi.analysis.server.translator.TransitionIdKind;

import java.io.StringReader;

import javax.json.Json;
import javax.json.JsonArray;
import javax.json.JsonObject;
import javax.json.JsonReader;

public class DefaultTransitionJson {
	
	public DefaultTransitionJson() {

	}
	
	
	/**
	 * The input must be the text of a JSON array, and the reader is closed once it is parsed. An
	 * empty array gives an empty string, and a single element gives its text with no separator.
	 */
	public String deserialize(String transition) {
		JsonArray transitions;
		JsonReader reader;
		StringBuilder builder;

		reader = Json.createReader(new StringReader(transition));
		transitions = reader.readArray();
		reader.close();

		builder = new StringBuilder();
		if (transitions.size() > 0) {
			String transitionSystem;
			transitionSystem = deserializeOneTransition(transitions.get(0).asJsonObject());
			if (transitionSystem == null) {
				builder.append("Initial transition");
			} else {
				builder.append(transitionSystem);
			}
		}
		for (int i= 1; i < transitions.size(); i++) {
			String transitionObservers;
			
			// The separator goes before each element after the first, so the output never ends
			// with one.
			builder.append("\n/\\\n");
			
			transitionObservers = deserializeOneTransition(transitions.get(i).asJsonObject());
			if (transitionObservers == null) {
				builder.append("Implicit transition");
			} else {
				builder.append(transitionObservers);
			}
		}
		
		return builder.toString();
	} // deserialize
	
	
	/**
	 * The four string fields are read before the kind is checked, so each one must be present even
	 * for kinds that never use it.
	 */
	private String deserializeOneTransition(JsonObject object) {
		String deserializedTransition = "";
		
		String activeObject = object.getString("activeObject");
		String transitionIdKind = object.getString("transitionIdKind");
		
		JsonArray transitionsNames = object.getJsonArray("transitions");
		
		JsonArray verticesNames = object.getJsonArray("vertices");

		String source = object.getString("source");
		String target = object.getString("target");
		
		if (transitionIdKind.contentEquals(TransitionIdKind.NO_TRANSITION_ID.getStringValue())) {
			deserializedTransition = "No transition";
		} else if (transitionIdKind.contentEquals(TransitionIdKind.INITIAL_TRANSITION_ID.getStringValue())) {
			deserializedTransition = "Initial transition";
		} else if (transitionIdKind.contentEquals(TransitionIdKind.IMPLICIT_TRANSITION_ID.getStringValue())) {
			deserializedTransition = "|" + activeObject + "|   " + source + " -> " + target; 
		} else if (transitionIdKind.contentEquals(TransitionIdKind.STUTTERING_TRANSITION_ID.getStringValue())) {
			deserializedTransition = "Stuttering transition";
		} else if (transitionIdKind.contentEquals(TransitionIdKind.EXPLICIT_TRANSITION_ID.getStringValue())) {
			// Vertex i+1 is the target of transition i. Example: source "A", transitions ["t1",""]
			// and vertices ["A","B","C"] give "|obj|   A -(t1)-> B --> C".
			StringBuilder builder = new StringBuilder("|" + activeObject + "|   " + source);
			for (int i=0; i < transitionsNames.size(); i++) {
			    builder.append(" -");
			    String name = transitionsNames.getString(i);
			    // An empty name leaves an unlabelled arrow, as in " --> C".
			    if (name != null && ! "".contentEquals(name)) {
			    	builder.append("(" + name + ")"); 
			    }
			    builder.append("-> " + verticesNames.getString(i + 1));
			}
			deserializedTransition = builder.toString();
		} else {
			// An unknown kind gives a marker text instead of an exception, so the rest of the
			// array is still rendered.
			deserializedTransition = "*** Json deserialization error ***";
		}
		
		return deserializedTransition;		
	}  // deserializeOneTransition



}
