// Stand-in for the EMI tool chain's action-language atom serializer (outside code, not available
// here): it writes each atom as a C function, int atom(const int *p), returning its code's value.
package emi.serializer.actionlanguage;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

public class AtomSerializer {

	/**
	 * The model's atoms/gen/ directory must exist.
	 */
	public void init(String emiModel, String modelName, String target) throws IOException {
		File genDir = new File(emiModel + "/atoms/gen/");
		if (!genDir.isDirectory()) {
			throw new IOException(genDir + " does not exist");
		}
		this.genDir = genDir.toPath();
	}


	// Writes <model>/atoms/gen/atom_<idHexa>.c
	public void serialize(String code, String idHexa) {
		try {
			Files.writeString(genDir.resolve("atom_" + idHexa + ".c"), "int atom(const int *p) { return (" + code + "); }\n");
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}


	private Path genDir;

}
