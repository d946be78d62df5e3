/*
 * Evaluates atoms through an AtomBank tied to the interpreter connection. Before the first
 * evaluation of an atom, it writes the atom's code with AtomSerializer and builds it by running a
 * make tool in the model's atoms/ directory. The constructor prepares the model layout: atoms/
 * must already exist, while atoms/gen/ and atoms/log/ are created when missing. Each atom's build
 * output is kept as a log file in atoms/log/.
 */
package emi.analysis.server.atom;

import emi.analysis.com.IConnection;
import emi.analysis.model.EMIAtom;
import emi.analysis.model.EMIModel;
import emi.serializer.actionlanguage.AtomSerializer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

public final class AtomManager {

	public boolean hasLog() {
		return this.log;
	}
	
	public AtomManager(IConnection interpreterConnection,
					   String		emiHome,
					   String       emiModel,
					   String       target,
					   String       compiler,
					   String       makeTool,
					   boolean		log) throws IOException {

		this.emiHome = emiHome;
		this.log = log;
		
		// Both collaborators are created before init, because init calls their own init methods.
		this.atomBank = new AtomBank(interpreterConnection, log);
		this.atomSerializer = new AtomSerializer();
		
		init(emiModel, target, compiler, makeTool);
	}

	
	private void init(String emiModel, String target, String compiler, String makeTool) throws IOException {
		// Null arguments fall back to defaults; the default compiler is empty, which passes
		// "COMPILER=" with no value to make.
		this.target = target != null ? target : EMIModel.DEFAULT_TARGET;
		this.compiler = compiler != null ? compiler : DEFAULT_COMPILER;
		this.makeTool = makeTool != null ? makeTool : DEFAULT_MAKE_TOOL;  
		
	    this.atomsSerializationDir = emiModel + "/" + "atoms/";
	    // Both checks read the directory fields, so those fields must be set first.
	    checkAtomsSerializationDir(emiModel);
	    
	    this.atomsCompilationLogDir = emiModel + "/" + COMPILATION_LOG_DIR;
	    // Must run after the atoms/ check, since mkdir creates only the last path level and needs
	    // atoms/ to exist.
	    checkAtomsCompilationLogDir(emiModel);
	    
	    atomBank.init(emiModel, this.target, this.atomsSerializationDir);
	         
	    // Rethrown with an "Atom Manager:" prefix on the message.
	    try {
	    	atomSerializer.init(emiModel, EMIModel.deduceModelName(emiModel), this.target);
	    } catch (IOException e) {
	    	throw new IOException("Atom Manager: " + e.getMessage());
	    }
	}
	
	// Check that the EMI model directory for atoms exists and create its gen/ subdirectory if it does not exist yet.
	private void checkAtomsSerializationDir(String emiModel) throws IOException {
		File atomsSerializationDirFile;
		
		atomsSerializationDirFile = new File(this.atomsSerializationDir);
		if (atomsSerializationDirFile.exists() && atomsSerializationDirFile.isDirectory()) {
			File serializedAtomsGenFile =  new File(this.atomsSerializationDir + "gen/");
			if (serializedAtomsGenFile.exists() && serializedAtomsGenFile.isDirectory()) {
				return;
			}
			
			// mkdir creates only gen/ itself; its parent atoms/ is known to exist at this point.
			if (serializedAtomsGenFile.mkdir()) {
				return;
			} else {
				throw new IOException("Atom manager: " + emiModel + " is not a valid EMI model (" + serializedAtomsGenFile.getAbsolutePath() + " directory can not be created)");
			}
		} else {
			throw new IOException("Atom manager: " + emiModel + " is not a valid EMI model (" + this.atomsSerializationDir + " does not exist)");
		}
	}
	
	// Create the EMI model directory for logging the atoms compilation process if it does not exist yet.

	private void checkAtomsCompilationLogDir(String emiModel) throws IOException {
		File atomsCompilationLogDirFile;
		
		atomsCompilationLogDirFile = new File(this.atomsCompilationLogDir);
		if (atomsCompilationLogDirFile.exists() && atomsCompilationLogDirFile.isDirectory()) {
			return;
		}
		
		if (atomsCompilationLogDirFile.mkdir()) {
			return;
		} else {
			throw new IOException("Atom manager: " + emiModel + " is not a valid EMI model (" + atomsCompilationLogDir + " directory can not be created)");
		}
	}

	
	/**
	 * Rejects a batch larger than the interpreter bank limit before touching the bank. Atoms the
	 * bank does not yet know are serialized, compiled and registered in list order. A compilation
	 * failure stops the loop with AtomManagementException and skips the bank evaluation, and an
	 * IOException is wrapped in the same exception type.
	 */
	public void evaluate(ArrayList<EMIAtom> atoms, List<byte[]> params) throws AtomManagementException {
		if (atoms.size() > atomBank.getInterpreterAtomsBankMax()) {
			throw new AtomManagementException("too many atoms to evaluate (limit: " + atomBank.getInterpreterAtomsBankMax() + ")");
		}
		try {
			atomBank.prepareEvaluation();
	
			for (EMIAtom atom : atoms) {
				if (!atomBank.registerEvaluation(atom)) {
					serialize(atom);
					compile(atom);
					atomBank.registerFirstEvaluation(atom);
				}
			}
			
			atomBank.evaluate(params);
		} catch (IOException e) {
			throw new AtomManagementException("evaluation exception (" + e.getMessage() + ")");
		}
	}
	
	
	private void serialize(EMIAtom atom) {		
		atomSerializer.serialize(atom.getStringCode(), atom.getIdHexa());		
	}
	
	
	private void compile(EMIAtom atom) throws AtomManagementException {
		// Example: an atom with hex id "1f" runs "make --directory=<model>/atoms/ all EMI_HOME=...
		// ATOM=atom_1f TARGET=host COMPILER=" with default settings. Its output goes to
		// <model>/atoms/log/atom_1f.
		String[] args = {this.makeTool,
				 		 "--directory=" + this.atomsSerializationDir,
				 		 "all",
				 		 "EMI_HOME=" + this.emiHome,
				 		 "ATOM=atom_" + atom.getIdHexa(),
				 		 "TARGET=" + this.target,
				 		 "COMPILER=" + this.compiler};
		try {
			ProcessBuilder processBuilder = new ProcessBuilder(args);
			File log = new File(this.atomsCompilationLogDir + "atom_" + atom.getIdHexa());
			// An existing log from an earlier build is emptied first.
			if (log.exists()) {
				try (RandomAccessFile logFile = new RandomAccessFile(log, "rw")) {
					logFile.setLength(0);
				}
			}
			// Stderr is merged into stdout, so the one stream copied to the log carries all
			// compiler messages.
			processBuilder.redirectErrorStream(true);
			Process p = processBuilder.start();
			// Drain the output before waiting so a full pipe cannot block the process
			InputStream stdout = p.getInputStream();
			Files.copy(stdout, log.toPath(),StandardCopyOption.REPLACE_EXISTING);
			int ret = p.waitFor();
			// A nonzero exit status fails the atom and points to its log file.
			if (ret != 0) {
				String message = "compilation error on atom " + atom.getIdHexa() +
								 " (see: " + this.atomsCompilationLogDir + "atom_" + atom.getIdHexa() + ")";
				throw new AtomManagementException(message);
			}
		} catch (IOException | InterruptedException e) {
			throw new AtomManagementException(e.getMessage());
		}
	}

	
	/**
	 * Both limits come straight from the bank.
	 */
	public int getAtomsBankMax() {
		return atomBank.getInterpreterAtomsBankMax();
	}
	
	
	public int getAtomsSizeMax() {
		return atomBank.getInterpreterAtomsSizeMax();
	}
	
	
	private boolean   log;
	
	private AtomBank       atomBank;
	private AtomSerializer atomSerializer;
	
	private String atomsSerializationDir;
	private String atomsCompilationLogDir;
	
	private String emiHome;
	
	private String target;
	private String compiler;
	
	private static final String DEFAULT_COMPILER = "";

	private static final String COMPILATION_LOG_DIR = "atoms/log/";
	
	// make tool launched from Java.
	public static final String DEFAULT_MAKE_TOOL = "make";
	
	/**
	 * The initializer is replaced by init, which substitutes the same default when no tool is
	 * given.
	 */
	private String makeTool = DEFAULT_MAKE_TOOL;

}
