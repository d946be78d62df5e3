package emi.analysis.com;

import java.io.IOException;

/**
 * A two-way byte connection, to a client or to the model's interpreter.
 */
public interface IConnection {

	/**
	 * Reads exactly size bytes; throws when the connection ends before.
	 */
	byte[] read(int size) throws IOException;

	void write(byte[] data) throws IOException;

}
