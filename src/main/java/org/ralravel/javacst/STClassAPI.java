package org.ralravel.javacst;

import java.io.File;

import org.ralravel.javacst.ui.STclassListener;
import org.ralravel.lib.Property;

/**
 * entry point API of STclass (JAVAcst)
 */
public class STClassAPI {
	

	/**
	 * the singleton instance
	 */
	private static STClassAPI theApi = new STClassAPI();
	
	
	/**
	 * the options 
	 */
	private Options stcOpt;
	


	
	/**
	 * to prevent unwanted instatiation
	 */
	private STClassAPI() {

		super();
	}
	



	/**
	 * 
	 * @return the handle on this 
	 */
	public static STClassAPI getHandle() {
		
		return theApi;
	}
	

	/**
	 * set all options on this
	 * 
	 * @param arguments the options 
	 */
	public void setOptions(String[] arguments) {
		
		// Only the first call's arguments take effect, because Options parses arguments only once.
		stcOpt = Options.getHandle(arguments);
	}


	/**
	 * set all options on this ( no options )
	 */
	public void setOptions() {
		
		setOptions(new String[] {});
	}
	
	
	/**
	 * attach a listener to this
	 * 
	 * @param listener the listener 
	 */
	public void setSTClassListener(STclassListener listener) {
		
		MessageManager.getHandle().setSTclassListener(listener);
	}

	
	/**
	 * to get an instance of a ProcessingObject according to the options (the language
	 *        key or the source file extensions)
	 * 
	 * @return the ProcessingObject for the current language of the app
	 */
	private ProcessingObject getProcessingObject() {

		ProcessingObject processObj = null;

		if (isUsable()) {
			String language = stcOpt.getPropertyValue("languagetype");

			MessageFactory.debug("Get processing class for language: " + language, this);

			// An explicit language takes priority; detection from the files happens only when
			// "languagetype" is empty.
			if (!language.equals(""))
				processObj = getProcessingObject(language);
			else { 
				File[] filesToAnalyse = stcOpt.getFilesToAnalyse();
				processObj = getProcessingObject(filesToAnalyse);
			}
		}

		if (processObj != null)
			MessageFactory.debug("Processing object for '"
				+ processObj.getLanguageKey() + "' registered", this);
		
		else {
			// The error call already exits the JVM, so the exit that follows is not reached in
			// practice.
			MessageFactory.error("Unable to load an adapted processing class", this);
			System.exit(1);
		}
		return processObj;
	}


	/**
	 * to get the ProcessingObject registered for the given language
	 *
	 * @param language the (file) language
	 * @return the ProcessingObject for this language
	 */
	private ProcessingObject getProcessingObject(String language) {

		ProcessingObject processObj = null;

		if (isUsable()) {
			ProcessingObjectBuilder builder = new ProcessingObjectBuilder();
			processObj = builder.getProcessingObjectFromLanguageKey(language);
		
			if (processObj == null) {
				MessageFactory.warning(
						"Cannot find STClass processing class for the language '" + language + "'",
						this);
			}
		}
		if (processObj != null)
			MessageFactory.debug(
				"ProcessingObject:String " + processObj.getClass().getName(), this);
		
		return processObj;
	}


	/**
	 * to find the ProcessingObject according to the files list (is it compatible 
	 * with this STclass installation)
	 *
	 * @param fileArray the file list of file to process (each can be recognized by a
	 *            ProcessingObject)
	 * @return the ProcessingObject compatible with the file list (if it exists)
	 */
	private ProcessingObject getProcessingObject(File[] fileArray) {

		ProcessingObject processObj = null;

		if (isUsable()) {
			ProcessingObjectBuilder builder = new ProcessingObjectBuilder();
			// The first file recognized gives the result. With no files the result is null.
			for (File aFile : fileArray) {
				if (processObj == null)
					processObj = builder.getProcessingObjectFromFile(aFile);
			}

			if (processObj == null)
				MessageFactory.warning("Unable to detect the language for the files to analyse", this);
			else
				stcOpt.getProperty("languagetype").setValue(processObj.getLanguageKey());
		}

		if (processObj != null)
			MessageFactory.debug("Processing class: " + processObj.getClass().getName(), this);
		return processObj;
	}
	
	
	/**
	 * analyse the source files, compile them, then launch the plugins, write the
	 * outputs, generate the instrumented files and apply the plugins
	 */
	public void stclassProcess() {

		// Resolved before the usability check; with no processor found the process has already
		// exited.
		ProcessingObject processObj = getProcessingObject();
		File[] toAnalyse = stcOpt.getFilesToAnalyse();

		if (isUsable()) {

			MessageFactory.log("\nFirst analysis of the sources:", this);

			// An analysis failure in one file does not stop the others, but it skips compilation
			// and every later step.
			boolean errorInAnalyse = false;

			for (File aFile : toAnalyse) {

				if (processObj.recognized(aFile)) {
					try {
						processObj.analyse(aFile);
					} catch (Exception e) {
						errorInAnalyse = true;
						e.printStackTrace();
					}
				}
			}

			if (!errorInAnalyse) {

				processObj.compile("Standard compilation of sources:");

				// Final mode stops after the standard compilation: no plugins, no outputs and no
				// instrumented files.
				if (!stcOpt.isSet("final.mode")) {

					MessageFactory.debug("Launch plugins with type : all classes", this);
					processObj.launchAllClassesTypePlugins();
	
					MessageFactory.debug("Launch plugins with type : main classes", this);
					processObj.launchMainClassesTypePlugins();
	
					MessageFactory.debug("Launch plugins with type : all files", this);
					processObj.launchAllFilesTypePlugins();
	
					MessageFactory.debug("Launch plugins with type : file", this);
					processObj.launchFileTypePlugins();
	
					String outputARValue = stcOpt.getPropertyValue("analysis.result.dir");
					// An empty directory option disables this output, as the option defaults
					// state.
					if (!outputARValue.equals("")) {
						MessageFactory.log("\nWrite analysis result files (JavaST)", this);
						processObj.outputAnalyseResult();
					}
	
					Property outputO2cm = stcOpt.getProperty("o2cm.dir");
					String outputO2cmValue = outputO2cm.getValue();
					if (!outputO2cmValue.equals("")) {
						MessageFactory.log("\nWrite o2cm files", this);
						processObj.outputO2cm();
					}
	
					// Instrumented files are generated before the apply* plugin phase, which
					// therefore runs on the generated output.
					if (!stcOpt.isSet("nogenerateinstr")) {
						MessageFactory.log("\nGenerate instrumented files", this);
						processObj.generate();
					}
	
					MessageFactory.debug("Apply plugins with type : all classes", this);
					processObj.applyAllClassesTypePlugins();
	
					MessageFactory.debug("Apply plugins with type : main classes", this);
					processObj.applyMainClassesTypePlugins();
	
					MessageFactory.debug("Apply plugins with type : all files", this);
					processObj.applyAllFilesTypePlugins();
	
					MessageFactory.debug("Apply plugins with type : file", this);
					processObj.applyFileTypePlugins();
				}
			}

			// Reached even after analysis errors, so the listener is always closed when options
			// are set.
			MessageManager.getHandle().endMessage("\nSTclass compilation finished\n");
		}
	}



	/**
	 * 
	 * @return if this is usable
	 */
	public boolean isUsable() {

		// True only once setOptions has been called.
		return stcOpt != null;
	}


}
