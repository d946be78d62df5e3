/*
 * Holds the fireable transitions of one step together with the marshalled run-time data bytes that
 * represent them. Equality and hashing use only those bytes. Two composites with different
 * transition lists but identical data are therefore equal and land in the same hash bucket.
 */
package emi.analysis.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EMIFireableTransitionComposite {
	
	public EMIFireableTransitionComposite(List<EMIFireableTransition> transitions, byte[] data) {
		this.transitions = transitions;		
		this.data = data;
	}
	
	public List<EMIFireableTransition> getTransitions() {
		return transitions;
	}
	
	public byte[] getData() {
		return data;
	}
	
	/**
	 * The list is copied into a new ArrayList and the bytes with Arrays.copyOf. The transition
	 * elements themselves stay shared with the original.
	 */
	public EMIFireableTransitionComposite createCopy() {
		List<EMIFireableTransition> transitionsCopy = new ArrayList<EMIFireableTransition>(getTransitions());
	
		byte[] dataCopy = Arrays.copyOf(data, data.length);
		
		return new EMIFireableTransitionComposite(transitionsCopy, dataCopy);
	} // createCopy()
	

	@Override
	public boolean equals(Object obj) {
		if (this == obj) { // Are they the same object?
			return true;
		}
	
		if (obj instanceof EMIFireableTransitionComposite) {
			return Arrays.equals(this.data,
								 ((EMIFireableTransitionComposite)obj).getData());
		} else {
			return false;
		}
	} // equals()
	
	
	@Override
	public int hashCode() {
		return Arrays.hashCode(this.data);
	} // hashCode()
	
	
	@Override
	public String toString() {
		// The transition list must not be empty, because element 0 is read unconditionally. Later
		// elements are joined with a "/\" line.
		StringBuilder sb = new StringBuilder(this.getTransitions().get(0).toString());
		for (int i = 1; i < this.getTransitions().size(); i++) {
			sb.append("\n/\\\n");
			sb.append(this.getTransitions().get(i));
		}
			
		return sb.toString();
	} // toString()

	
	private List<EMIFireableTransition> transitions;

	private byte[] data; // marshaled represented run-time data
}
