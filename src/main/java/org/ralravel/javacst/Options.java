/*
 * Holds the compiler's option table and, as a singleton built once from the command-line
 * arguments, turns the arguments returned by getOtherArgs into the list of Java sources to
 * analyse. The static table feeds the inherited option machinery through getDefaultOptions.
 * getFilesToAnalyse resolves each argument against the file system and the source.path option,
 * expands directories, and caches the result after the first call. The class also keeps the
 * processing object chosen for the run so that its analysed files can be queried.
 * getHandle(String[]) has to be called before the no-argument getHandle returns anything but null.
 */
package org.ralravel.javacst;

import java.io.File;
import java.util.ArrayList;

/**
 * STclass (compiler) options provider
 * 
 * (Singleton pattern) 
 * 
 */ 
public class Options extends org.ralravel.lib.Options {

	/**
	 * list of STclass (core) default options
	 */
	private static final String[][] DEFAULT_OPTIONS =
		{ {
			"stc.version", 
			"", 
			"string", 
			"4.0rc6", 
			"STclass version", 
			""
		},
		{
			"stc.conf.file", 
			"", 
			"path", 
			"stclass.properties",
			"name of the STclass tools common configuration files",
			""
		},
		{ 
			"tool.conf.file", 
			"", 
			"path", 
			"javacst.properties", 
			"name of the runtest specific configuration files", 
			""
		}, 
		{ 
			"base.dir", 
			"bd", 
			"path",
			"..", 
			"the root directory of the project, can be designed by '${base.dir} in the other path definitions", 
			"stc" 
		},
		{
			"conf.path", 
			"cfp", 
			"path:...:path", 
			"${stclass.home}/conf:${user.home}/.stc/conf:${base.dir}/conf", 
			"path to configuration files, all directories in path are explored in the definition order",
			"stc"
		},
		{
			"languagetype", 
			"", 
			"string", 
			"java", 
			"language to be analysed (only 'java' is possible now)", 
			"tool" 
		},
		{ 
			"nowarning", 
			"nw", 
			"bool", 
			"off",
			"do not show javacst warnings", 
			"tool" 
		},
		{ 
			"compilewarning", 
			"warn", 
			"bool", 
			"off", 
			"show compilation warnings detected by 'javac'",
			"tool" 
		},
		{
			"silent.mode",
			"quiet",
			"bool",
			"off",
			"silent or quiet mode",
			"stc"
		},
		{ 
			"debug.mode", 
			"debug", 
			"bool", 
			"off", 
			"debug mode; write a 'debugs.out' file in current dir",
			"tool"
		},
		{ 
			"deprecation", 
			"deprecation", 
			"bool", 
			"off", 
			"deprecation mode for the javac command",
			"tool"
		},
		{ 
			"Xlint", 
			"Xlint", 
			"bool", 
			"off", 
			"'-Xlint' option for the javac command", 
			"tool" 
		},
		{ 
			"source.path", 
			"sp", 
			"path:...:path", 
			"${base.dir}/java",
			"directories who java sources are searched", 
			"tool"
		},
		{ 
			"instr.dir", 
			"id", 
			"path", 
			"${base.dir}/build/instr", 
			"the output directory for instrumented files",
			"tool" 
		},
		{
			"plugins.dir",
			"",
			"path",
			"plugins",
			"the subdir that contains plugins",
			""
		},
		{
			"tclass.dir",
			"td",
			"path",
			"${base.dir}/build/tclass",
			"the directory who are instrumented class files",
			"stc"
		},
		{ 
			"class.dir", 
			"d", 
			"path", 
			"${base.dir}/build/class", 
			"the directory who are non instrumented class files", 
			"stc" 
		},
		{ 
			"analysis.result.dir", 
			"", 
			"path",
			"", 
			"specify an output directory for the analysis result documents; if empty, not any output is made", 
			"tool"
		},
		{ 
			"o2cm.dir", 
			"ood", 
			"path",
			"", 
			"specify an output directory for the O2CM (XML) representation of the classes; if empty, not any output is made", 
			"tool" 
		},
		{ 
			"nogenerateinstr",
			"noinstr", 
			"bool", 
			"off",
			"do not generate instrumented source files", 
			"tool"
		},
		{ 
			"norecursive", 
			"nr", 
			"bool", 
			"off",
			"do not search recursively source files in directories", 
			"tool"
		},
		{
			"help",
			"help",
			"bool",
			"off",
			"show this help message",
			""
		},
		{
			"show.options.values",
			"sov",
			"bool",
			"off",
			"show actual value of each option",
			""
		},
		{
			"build.cnf.file",
			"bcf",
			"bool",
			"off",
			"build a default configuration file (output on stdout)",
			""
		},
		{
			"non.interactive",
			"ngi",
			"bool",
			"off",
			"non-interactive mode (Java2O2cm): no question is asked",
			""
		},
		{
			"library.mode",
			"lib",
			"bool",
			"off",
			"generate instrumented files in 'library' or 'integration' mode " +
					"(invariants, postconditions and tests ignored)",
			""
		},
		{
			"final.mode",
			"fin",
			"bool",
			"off",
			"compile classes in 'final' mode (all contracts and test ignored)",
			""
		},
		{ 
			"stc.conf.file", 
			"", 
			"path", 
			"stclass.properties",
			"name of the STclass tools common configuration files",
			""
		},
		{ 
			"javast.conf.file", 
			"", 
			"path", 
			"javacst.properties", 
			"name of the javacst specific configuration files",
			""
		},
		{ 
			"plugins.conf.file", 
			"", 
			"path", 
			"stclass-plugin.conf", 
			"name of the plugins configuration file",
			""
		},
		{ 
			"language.dir", 
			"", 
			"path", 
			"lang", 
			"name of the languages description directory (in the config directory)", 
			"tool"
		}, 
		{ 
			"stclass.home", 
			"", 
			"path", 
			"sys:stclass.home", 
			"home_dir of STclass (system level)", 
			""
		},
		{ 
			"java.version", 
			"", 
			"string", 
			"sys:java.specification.version", 
			"current java version (system.level", 
			""
		},
		{ 
			"user.dir", 
			"", 
			"path", 
			"sys:user.dir", 
			"directory who command is launched (system level)", 
			""
		},
		{ 
			"classpath", 
			"", 
			"path:...:path", 
			"sys:classpath", 
			"java classpath (system level)",
			"stc" 
		},  
		{ 
			"user.home", 
			"", 
			"path",
			"sys:user.home",
			"home_dir of the user (system level)", 
			""
		}
		};

	/**
	 * Each row of the table holds six strings: the option name, a short name (empty when there is
	 * none), a value type, the default value, the help text and a final group tag that is "stc",
	 * "tool" or empty.
	 */
	@Override
	protected String[][] getDefaultOptions() {
		return DEFAULT_OPTIONS;
	}

		
	/** all java files who are in the directories on source path */
	private ArrayList<File> filesToAnalyse;
	
	/** 
	 * current ProcessingObject instance
	 */
	private ProcessingObject currentProcessingObject;

	/** the list of configuration directories  */
	private File[] confDirectories = null;

	/** indicate if file on source path are analyzed */
	private boolean srcFilesAnalyzed;
	
	/** 
	 * Options handle  
	 */
	private static Options instance = null;


	/**
	 * 
	 * @return the handle on options 
	 */
	public static Options getHandle() {
		
		// Returns null until getHandle(String[]) has created the instance.
		return instance;
	}
	
	/**
	 * 
	 * @return the handle on options 
	 */
	public static Options getHandle(String[] anArgs) {
		
		// The instance is created on the first call only; later calls ignore their arguments, so
		// the command line is parsed once.
		if (instance == null) {
			instance = new Options();
			instance.initialize(anArgs);
		}
		return instance;
	}
	
	private Options() {
		
		// Starting with an empty list and the flag false makes the first getFilesToAnalyse call
		// resolve the arguments.
		filesToAnalyse = new ArrayList<File>();
		srcFilesAnalyzed = false;		
	}
	

	/**
	 * The list of the files that was analysed by the current processing object
	 */
	public File[] getAnalysedFiles() {
		
		// Delegates to the object given to setCurrentProcessingObject; before that call the field
		// is null and this throws NullPointerException.
		return currentProcessingObject.getAnalysedFiles();
	}
	

	/**
	 * from a base file name and a group path find the absolute file path 
	 * 
	 * @param path the base file name (relative)
	 * @param groupPath the path in which the file is potentialy located
	 * 
	 * @return a file on the path or null
	 */
	public static File getRessourceOnGroupPath(String path, String[] groupPath) {

		File searchFile = null;

		// Directories are tried in array order and the first one holding an existing, readable
		// file wins; for path "a/B.java" and {"src", "lib"} it checks src/a/B.java, then
		// lib/a/B.java on Unix.
		boolean found = false;
		for (String curPath : groupPath) {
			 searchFile = new File(curPath + File.separator + path);
			if (searchFile.exists() && searchFile.canRead()) {
				found = true;
				break;
			}
		}
		// Without this reset a failed search would return the last candidate tried instead of
		// null; an empty groupPath also yields null.
		if (!found)
			searchFile = null;

		return searchFile;
	}

	/**
	 * 
	 * @return the source net, ie all sources directories used by the current application
	 *            are on this path
	 */
	public String[] getSourcePaths() {
		
		// Splits on the platform path separator, ':' on Unix and ';' on Windows, so "java:lib"
		// gives two directories.
		String ret[] = getPropertyValue("source.path")
				.split(File.pathSeparator);
		return ret;
	}
	
	/**
	 * 
	 * @return the class net to find classes
	 */
	public String[] getClassPaths() {
		
		String ret[] = getPropertyValue("classpath").split(File.pathSeparator);
		return ret;
	}
	
	/**
	 * 
	 * @return all the files to analyse
	 */
	public File[] getFilesToAnalyse() {

		// Resolution runs once; the list built then is reused, and each call returns a fresh array
		// copy of it.
		if (!srcFilesAnalyzed)
			normalizeSrcFiles(getOtherArgs());
	
		return filesToAnalyse.toArray(new File[0]);
	}
		


	/**
	 * @param aProcessingObject
	 */
	protected void setCurrentProcessingObject(
			ProcessingObject aProcessingObject) {

		currentProcessingObject = aProcessingObject;
	}

	protected ProcessingObject getCurrentProcessingObject() {
		return currentProcessingObject;
	}

	/**
	 * from a list of sources file name and directory build a list of java source file
	 * to analyze
	 * 
	 * @param fileNames
	 *            filenames or directory name
	 */
	private void normalizeSrcFiles(ArrayList<String> fileNames) {

		// Each entry is tried as a plain path, then relative to each source.path directory; an
		// entry with a dot, no separator and no ".java" suffix is then read as a class name, so
		// "org.foo.Bar" becomes org/foo/Bar.java on Unix, tried as given and then on the source
		// path.
		for (String fName : fileNames) {

			MessageFactory.debug(fName, this);

			File curFile = new File(fName);
			if (!curFile.exists()) {
				curFile = getRessourceOnGroupPath(fName, getSourcePaths());
				if (curFile == null && !fName.endsWith(".java") && fName.indexOf(".") != -1 && fName.indexOf(File.separator) == -1) {
					String nfName = fName.replace(".", File.separator) + ".java";
					curFile = new File(nfName);
					if (!curFile.exists()) {
						curFile = getRessourceOnGroupPath(nfName, getSourcePaths());
					}
				}
			}

			// An entry that cannot be resolved only produces a warning and is skipped, so the
			// remaining entries are still processed.
			if (curFile == null) {
					MessageFactory.warning("the entry '" + fName + "' can not be found on source path", this);
				continue;
			}

			MessageFactory.debug(curFile.getPath(), this);
			// Directories are expanded; a plain file is kept only if its path ends with ".java",
			// and nothing removes duplicates, so an entry named twice is added twice.
			if (curFile.isDirectory()) {
				addDirectoryContent(curFile);
			}
			else {
				if (curFile.getPath().endsWith(".java")) {
					filesToAnalyse.add(curFile);
					MessageFactory.debug("'" + curFile.getPath() + "' added in sources list", this);
				}
				else
					MessageFactory.warning("the file '" + curFile.getPath()
							+ "' does not seem to be a java source", this);
				
			}
		}
		// Set after the loop so that later getFilesToAnalyse calls reuse the list.
		srcFilesAnalyzed = true;
	}

	/**
	 * from a directory select the list of usable java sources
	 *
	 * @param aDir
	 */
	private void addDirectoryContent(File aDir) {

		// Walks the directory tree depth-first, descending into subdirectories unless norecursive
		// is set; every non-Java file it meets produces its own warning.
		File[] listFileCurDirectory = aDir.listFiles();
		for (File curFile : listFileCurDirectory) {
			if (curFile.isDirectory()) {
				if (!isSet("norecursive"))
					addDirectoryContent(curFile);
			} 
			else {
				if (curFile.getPath().endsWith(".java")) {
					filesToAnalyse.add(curFile);
					MessageFactory.debug("'" + curFile.getPath() + " addes in sources list", this);
				}
				else
					MessageFactory.warning("the file '" + curFile.getPath()
							+ "' does not seem to be a java source", this);
			}
		}
	}
}
