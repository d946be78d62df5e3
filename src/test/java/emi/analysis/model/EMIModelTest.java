/*
 * Checks EMIModel's path helpers against a temporary directory. The two check methods reject null
 * and missing paths with fixed messages and return canonical paths. deduceModelName keeps the last
 * path element minus a trailing .emi.
 */
package emi.analysis.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EMIModelTest {

	@TempDir
	Path dir;

	@Test
	void checkEMIHomeNeedsTheInterpreterDirectory() throws IOException {
		String home = dir.toString();
		assertEquals("EMI home is null", assertThrows(IOException.class, () -> EMIModel.checkEMIHome(null)).getMessage());
		assertEquals("EMI home directory path: " + home + "/none does not exist",
				assertThrows(IOException.class, () -> EMIModel.checkEMIHome(home + "/none")).getMessage());
		// An existing directory is still refused as a home until it holds an emi-uml-c
		// subdirectory.
		assertEquals("EMI home directory path: " + home + " is not a valid EMI home (" + home + "/emi-uml-c/ does not exist)",
				assertThrows(IOException.class, () -> EMIModel.checkEMIHome(home)).getMessage());

		dir.resolve("emi-uml-c").toFile().mkdir();
		// The trailing /./ shows that the result is canonicalised and not returned as given.
		assertEquals(new File(home).getCanonicalPath(), EMIModel.checkEMIHome(home + "/./"));
	}

	@Test
	void checkEMIModelNeedsADirectory() throws IOException {
		String model = dir.toString();
		assertEquals("EMI model is null", assertThrows(IOException.class, () -> EMIModel.checkEMIModel(null)).getMessage());
		assertEquals("EMI model: " + model + "/none does not exist",
				assertThrows(IOException.class, () -> EMIModel.checkEMIModel(model + "/none")).getMessage());
		assertEquals(new File(model).getCanonicalPath(), EMIModel.checkEMIModel(model + "/./"));
	}

	@Test
	void deduceModelNameRemovesOnlyATrailingExtension() {
		assertEquals("chemistry", EMIModel.deduceModelName("models/chemistry.emi"));
		// Only .emi is removed: .emitter stays whole, a name with no extension comes back
		// unchanged, and the directories are dropped in every case.
		assertEquals("lamp.emitter", EMIModel.deduceModelName("/home/lamp.emitter"));
		assertEquals("model", EMIModel.deduceModelName("stubs/model"));
	}

}
