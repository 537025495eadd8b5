/*
 * Builds a map from language key to processing object by reading every language description file
 * in the language subdirectory of each configuration directory. Each file's root idLang attribute
 * gives the key, and its first child element's name attribute gives the class, which is
 * instantiated by reflection. Lookups by file or by key then hand back the registered instance
 * after calling its initialize method with the key.
 */
package org.ralravel.javacst;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;


import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Registers the processing classes declared in the language configuration files
 */
public class ProcessingObjectBuilder {
	

	/**
	 * One shared instance per language key; a later file with the same key replaces the earlier
	 * entry.
	 */
	private HashMap<String,ProcessingObject> tabProcessingObjects;

	
	public ProcessingObjectBuilder() {

		tabProcessingObjects = new HashMap<String,ProcessingObject>();
		File[] tabConf = Options.getHandle().getConfDirectories();
		for (File confDir : tabConf) {
			File languageConfDirectory = new File(confDir.getPath()
				+ File.separator + Options.getHandle().getPropertyValue("language.dir"));

			if (languageConfDirectory.exists() && languageConfDirectory.isDirectory()) {
				File[] listLangFile = languageConfDirectory.listFiles(new FilterLanguageConfFile());
				for (File f : listLangFile) {
					MessageFactory.debug("ProcessingObjectBuilder: " + f.getPath(), this);
				}
				registerLanguageConfFile(listLangFile);
			}
		}
	}


	/**
	 * Read a set of configuration files and handle the processing classes registration
	 * @param listLangFile the language file to read
	 */
	private void registerLanguageConfFile(File[] listLangFile) {

		Document curDocumentConfFile = null;
		ProcessingObject aProcessingObject = null;
		for (File aFile : listLangFile) {
			try {		
				curDocumentConfFile = DomBrowser.parseFile(aFile);				
			}
			catch (Exception e) {
				// errorMessage ends the program with System.exit(1), so a file that fails to parse
				// never reaches the lines below.
				MessageManager.getHandle().errorMessage(e);
			}
		
			Element root = curDocumentConfFile.getDocumentElement();
			String languageKey = root.getAttribute("idLang");
			
			String nameProcessingClass = DomBrowser.getFirstElementChild(root).getAttribute("name"); 
			if (nameProcessingClass == null) {
				MessageFactory.debug("\n nameProcessingClass : " + nameProcessingClass, this);
			}
			
			try {
				// Needs a public no-argument constructor; each failure below is reported through
				// errorMessage, which exits the program.
				aProcessingObject = (ProcessingObject) Class.forName(nameProcessingClass).newInstance();
			} catch (ClassNotFoundException e) {
				MessageManager.getHandle().errorMessage(
						new STclassInitializationError(
							"unable to find the class " + nameProcessingClass + ", check the configuration file " 
							+ aFile.getPath(), e));
			} catch (IllegalAccessException e) {
				MessageManager.getHandle().errorMessage(
					   new STclassInitializationError(
						   "unable to access the class " + nameProcessingClass + ", check the configuration file " + aFile.getPath(), e
						)
				);
			} catch (InstantiationException e) {
				MessageManager.getHandle().errorMessage(
				    new STclassInitializationError(
					    "unable to instanciate the class " + nameProcessingClass + ", check the configuration file " + aFile.getPath(), e
				    )
				);
			} catch (Exception e) {
				System.err.println(e.getMessage());
				System.exit(1);
			}
			tabProcessingObjects.put(languageKey, aProcessingObject);
			MessageFactory.debug( "Processing class '" + aProcessingObject.getClass().getName() +
					"' registered for language " + languageKey, this);
		}
	}


	/**
	 *  ProcessingObject that is able to treat a file
	 * 
	 * @param aFile the test file
	 * @return the ProcessingObject compatible with aFile
	 */
	public ProcessingObject getProcessingObjectFromFile(File aFile) {
		
		Iterator<String> itProcessingObject = tabProcessingObjects.keySet().iterator();
		ProcessingObject ret = null;
		boolean find = false;
		// The first registered object whose recognized method accepts the file wins and is
		// initialized with its key; HashMap iteration order is unspecified, so when several accept
		// the file the choice is not fixed.
		while (!find && itProcessingObject.hasNext()) {
			String curKey = itProcessingObject.next();
			ProcessingObject curPc = tabProcessingObjects.get(curKey);
			if (curPc.recognized(aFile)) {
				find = true;
				ret = curPc;
				ret.initialize(curKey);
			}
		}
		
		// Continues with the same iterator over the keys not yet visited, only to warn about each
		// further object that accepts the file; null is returned if none did.
		while (itProcessingObject.hasNext()) {
			String curKey= itProcessingObject.next();
			ProcessingObject curPc = tabProcessingObjects.get(curKey);
			if (curPc.recognized(aFile)) {
				MessageFactory.warningMessage("there is more than one processing (" + ret.getClass()
						+ " and " + curPc.getClass() + ") class for file "
						+ aFile.getName(), this);
			}
		}

		return ret;
	}
		

	public ProcessingObject getProcessingObjectFromLanguageKey(String languageKey) {
		
		ProcessingObject ret = tabProcessingObjects.get(languageKey);
		// An unknown key ends the program through errorMessage; otherwise the stored instance is
		// initialized again on every call.
		if ( ret == null)
			MessageManager.getHandle().errorMessage(
					new STclassInitializationError(
							"unable to get the processing class for " + languageKey 
							+ ", check the configuration file", null));
		ret.initialize(languageKey );
		return ret;
	}

}
