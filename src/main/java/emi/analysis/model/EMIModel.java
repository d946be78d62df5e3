/*
 * Static helpers that check the EMI home and model directories exist and return their canonical
 * paths, plus a helper that derives a model name from a model path. Failures are reported as
 * IOException with a message naming the rejected path.
 */
package emi.analysis.model;

import java.io.File;
import java.io.IOException;

public final class EMIModel {
	

	/**
	 * Returns the canonical path only when emiHome is an existing directory with an "emi-uml-c/"
	 * subdirectory. That subdirectory is looked up from the argument as given, not from the
	 * canonical path.
	 */
	public static final String checkEMIHome(String emiHome) throws IOException {
		if (emiHome != null) {
			File emiHomeFile = new File(emiHome);
			if (emiHomeFile.exists() && emiHomeFile.isDirectory()) {	
				String emiHomePath = emiHomeFile.getCanonicalPath();
				File interpreterDirFile = new File(emiHome + "/" + INTERPRETER_DIR);
				if (interpreterDirFile.exists() && interpreterDirFile.isDirectory()) {
					return emiHomePath;
				} else {
					throw new IOException("EMI home directory path: " + emiHome + " is not a valid EMI home (" + emiHome + "/" + INTERPRETER_DIR + " does not exist)");
				}
			}  else {
				throw new IOException("EMI home directory path: " + emiHome + " does not exist");
			}
		} else {
			throw new IOException("EMI home is null");
		}
	}  // checkEMIHome
	
	
	/**
	 * Accepts only an existing directory, then returns its canonical path.
	 */
	public static final String checkEMIModel(String emiModel) throws IOException {
		if (emiModel != null) {
			File emiModelFile = new File(emiModel);
			if (emiModelFile.exists() && emiModelFile.isDirectory()) {	
				return emiModelFile.getCanonicalPath();
			}  else {
				throw new IOException("EMI model: " + emiModel + " does not exist");
			}
		} else {
			throw new IOException("EMI model is null");
		}
	}  // checkEMIModel

	
	 /**
	  * Keeps the text after the last "/"; String.split drops trailing empty pieces, so
	  * "models/chemistry.emi/" also gives "chemistry".
	  */
	 public static final String deduceModelName(String emiModel) {
        String[] nameArray = emiModel.split("/");
        // Only a trailing ".emi" is removed. Example: "models/chemistry.emi" gives "chemistry".
        return nameArray[nameArray.length - 1].replaceAll("\\.emi$", "");
	 }

	

	// Interpreter directory relative to emi-uml-c home 
	private static final String INTERPRETER_DIR = "emi-uml-c/";

	public static final String BUILD_DIR = "build/";
	
	public static final String DEFAULT_TARGET = "host";

	/**
	 * Private so the class is used only through its static members.
	 */
	private EMIModel() {}
	
}
