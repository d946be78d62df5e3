/*
 * Encodes composites as a 4-byte transition count followed by each transition in
 * EMIProtocolFireableTransition's format. Decoding keeps the exact bytes consumed as the
 * composite's data, so equality compares wire forms. serialize writes only the transition list,
 * and getSize must match what it writes because the buffer is allocated from that size.
 */
package emi.analysis.protocol;

import emi.analysis.model.EMIFireableTransition;
import emi.analysis.model.EMIFireableTransitionComposite;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public final class EMIProtocolFireableTransitionComposite {

	private EMIProtocolFireableTransitionComposite() {}

	
	/**
	 * Reads a count, then that many composites, and appends them to the list.
	 * Returns every byte consumed, the count included.
	 */
	public static int deserialize(ArrayList<EMIFireableTransitionComposite> fireableCompositeTransitions, byte[] data) {
		int nb;
		int size;
		ByteBuffer byteBuffer;

		byteBuffer = ByteBuffer.wrap(data);
			
		// Read in ByteBuffer's default big-endian order, matching putInt in serialize.
		nb = byteBuffer.getInt();
		size = EMIProtocolFireableTransitionComposite.SIZEOF_NB_TRANSITIONS;
		for (int i = 0; i < nb; i++) {
			int bytesRead;
			
			// Each pass compacts the buffer so the unread bytes move to index 0 of the backing
			// array. That array goes to deserializeOne, and the position is then set to the count
			// it reports consumed.
			bytesRead = EMIProtocolFireableTransitionComposite.deserializeOne(fireableCompositeTransitions, byteBuffer.compact().array());
			byteBuffer.position(bytesRead);
			size = size + bytesRead;
		}
		
		return size;
	}  // deserialize()
	
	
	/**
	 * Decodes one composite starting at index 0 of data and returns the bytes
	 * EMIProtocolFireableTransition.deserialize reports as consumed. No count prefix is read here.
	 */
	public static int deserializeOne(ArrayList<EMIFireableTransitionComposite> fireableCompositeTransitions, byte[] data) {
		ByteBuffer byteBuffer;

		byteBuffer = ByteBuffer.wrap(data);

		ArrayList<EMIFireableTransition> fts;
		int bytesRead;
		
		fts = new ArrayList<EMIFireableTransition>();
		// On a freshly wrapped buffer compact moves nothing, so the array passed on starts with
		// the same bytes as data.
		bytesRead = EMIProtocolFireableTransition.deserialize(fts, byteBuffer.compact().array());

		// compact left the position at the end, so it is reset to copy the consumed prefix from
		// the start.
		byteBuffer.position(0);
		final byte[] transitionData = new byte[bytesRead];
		byteBuffer.get(transitionData);
	
		fireableCompositeTransitions.add(new EMIFireableTransitionComposite(fts, transitionData));
		
		return bytesRead;
	}  // deserializeOne()
	
	
	// ignore transition.data
	public static byte[] serialize(EMIFireableTransitionComposite transition) {
		ByteBuffer byteBuffer;

		// The buffer is sized exactly by getSize; a mismatch with the bytes actually put would
		// overflow it or leave trailing zeros.
		byteBuffer = ByteBuffer.allocate(EMIProtocolFireableTransitionComposite.getSize(transition));
			
		byteBuffer.putInt(transition.getTransitions().size());
		
		for (EMIFireableTransition fireableTransition : transition.getTransitions()) {
			byteBuffer.put(EMIProtocolFireableTransition.serialize(fireableTransition));			
		}
		
		return byteBuffer.array();
	}  // serialize()
		

	/**
	 * Four count bytes plus each transition's size. For example, transitions of 10 and 12 bytes
	 * give 4 + 10 + 12 = 26.
	 */
	public static int getSize(EMIFireableTransitionComposite transition) {		
		int size;
		
		size = EMIProtocolFireableTransitionComposite.SIZEOF_NB_TRANSITIONS;
		
		for (EMIFireableTransition fireableTransition : transition.getTransitions()) {
			size = size + EMIProtocolFireableTransition.getSize(fireableTransition);				
		}
		
		return size;
	}  // getSize()


	// Must be equal to the real object size
	public final static int SIZEOF_NB_TRANSITIONS = Integer.SIZE/8;

}
