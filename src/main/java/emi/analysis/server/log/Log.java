package emi.analysis.server.log;

/**
 * Server log: information and debug lines on standard output, errors on standard error.
 */
public final class Log {

	public static void i(String message) {
		System.out.println("[I] " + message);
	}

	public static void d(String message) {
		System.out.println("[D] " + message);
	}

	public static void e(String message) {
		System.err.println("[E] " + message);
	}

	private Log() {}

}
