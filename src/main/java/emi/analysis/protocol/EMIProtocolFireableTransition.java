package emi.analysis.protocol;

import emi.analysis.model.EMIFireableTransition;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public final class EMIProtocolFireableTransition {

	private EMIProtocolFireableTransition() {}


	/**
	 * Reads a count, then that many transitions, from the start of data, which is left unchanged.
	 * Returns every byte consumed, the count included.
	 */
	public static int deserialize(ArrayList<EMIFireableTransition> fireableTransitions, byte[] data) {
		ByteBuffer byteBuffer = ByteBuffer.wrap(data);

		int nb = byteBuffer.getInt();
		for (int i = 0; i < nb; i++) {
			fireableTransitions.add(new EMIFireableTransition(EMIProtocol.getBytes(byteBuffer)));
		}

		return byteBuffer.position();
	}  // deserialize()


	// The transition's size, then its bytes.
	public static byte[] serialize(EMIFireableTransition transition) {
		return ByteBuffer.allocate(getSize(transition)).putInt(transition.getData().length).put(transition.getData()).array();
	}  // serialize()


	public static int getSize(EMIFireableTransition transition) {
		return SIZEOF_SIZE + transition.getData().length;
	}  // getSize()


	public final static int SIZEOF_SIZE = Integer.SIZE/8;

}
