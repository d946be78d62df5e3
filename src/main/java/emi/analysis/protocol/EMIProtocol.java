package emi.analysis.protocol;

import emi.analysis.com.IConnection;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Every message is a header (a byte code and an int body size) followed by the body.
 */
public final class EMIProtocol {

	private EMIProtocol() {}


	public static class Header {

		public Header(byte code, int size) {
			this.code = code;
			this.size = size;
		}

		public Header(byte code) {
			this(code, 0);
		}

		public final byte code;

		public final int size;
	}


	public static Header readHeader(IConnection connection) throws IOException {
		ByteBuffer byteBuffer = ByteBuffer.wrap(connection.read(SIZEOF_HEADER));
		return new Header(byteBuffer.get(), byteBuffer.getInt());
	}  // readHeader()


	public static void writeHeader(IConnection connection, Header header) throws IOException {
		connection.write(ByteBuffer.allocate(SIZEOF_HEADER).put(header.code).putInt(header.size).array());
	}  // writeHeader()


	/**
	 * Sends a request and returns the body of its reply, whose code must be 100 + the request's.
	 */
	public static byte[] request(IConnection connection, byte code, byte[] body) throws IOException {
		writeHeader(connection, new Header(code, body.length));
		connection.write(body);

		Header reply = readHeader(connection);
		byte[] replyBody = connection.read(reply.size);
		if (reply.code != code + 100) {
			throw new IOException("failure reply " + reply.code + " to request " + code);
		}
		return replyBody;
	}  // request()


	/**
	 * Reads an int length, then that many bytes.
	 */
	public static byte[] getBytes(ByteBuffer byteBuffer) {
		byte[] bytes = new byte[byteBuffer.getInt()];
		byteBuffer.get(bytes);
		return bytes;
	}  // getBytes()


	public final static int SIZEOF_HEADER = 1 + Integer.SIZE/8;

}
