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
	 * Reads an int length, then that many bytes.
	 */
	public static byte[] getBytes(ByteBuffer byteBuffer) {
		byte[] bytes = new byte[byteBuffer.getInt()];
		byteBuffer.get(bytes);
		return bytes;
	}  // getBytes()


	public final static int SIZEOF_HEADER = 1 + Integer.SIZE/8;

}
