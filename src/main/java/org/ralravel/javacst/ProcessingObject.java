package org.ralravel.javacst;

import java.io.File;

/**
 * Interface for classes that encapsulate workspace information
 *
 */
public interface ProcessingObject {

	/**
	 * return true if the file is recognized
	 * 
	 * @param aFileName
	 *            the file to test
	 * @return true if the file is recognized
	 */
	public boolean recognized(File aFileName);
	
	/**
	 * initialization procedure for the given language key
	 * 
	 * @param aLanguageKey
	 *            the language Key (path in configuration files)
	 */
	public void initialize(String aLanguageKey)
			throws ProcessingObjectInitializationError;
	
	/**
	 * analyse a source file
	 * 
	 * @param aFileName
	 *            the source file to analyse
	 */
	public void analyse(File aFileName) throws Exception;
	
	/**
	 * launch the plugins of type main classes
	 */
	public void launchMainClassesTypePlugins();
 
	
	/**
	 * The apply* methods run after generation, whereas the launch* methods run straight after
	 * compilation; STClassAPI calls both groups in the order all classes, main classes, all files,
	 * file.
	 */
	public void applyMainClassesTypePlugins();

	
	public String getLanguageKey();

	
	public String getClassPath();


	public void launchAllClassesTypePlugins();

	public void launchAllFilesTypePlugins();


	public void launchFileTypePlugins();

	public void applyAllClassesTypePlugins();
	
	public void applyAllFilesTypePlugins();
	
	public void applyFileTypePlugins();
	

	/**
	 * The label is a heading shown to the user for this compilation step.
	 */
	public void compile(String label);
	
	public void generate();

	public void outputO2cm();
	
	public void outputAnalyseResult();

	public File[] getAnalysedFiles();
	
}
