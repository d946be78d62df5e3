/*
 * Adapts an input and output stream pair to IConnection: a read blocks until the full size has
 * arrived, and each write is flushed at once so the peer has the bytes before a reply is awaited.
 */
package emi.analysis.com;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Connection over a stream pair: a socket's streams, or byte-array streams.
 */
public class StreamConnection implements IConnection {

	public StreamConnection(InputStream in, OutputStream out) {
		this.in = new DataInputStream(in);
		this.out = out;
	}


	@Override
	public byte[] read(int size) throws IOException {
		byte[] data = new byte[size];
		// readFully throws EOFException when the stream ends first, which the server's client loop
		// logs as a disconnect.
		in.readFully(data);
		return data;
	} // read()


	@Override
	public void write(byte[] data) throws IOException {
		out.write(data);
		out.flush();
	} // write()


	private DataInputStream in;

	private OutputStream out;

}
