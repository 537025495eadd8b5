package org.ralravel.javacst;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;

import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.ralravel.javacst.lang.JstClass;
import org.ralravel.javacst.lang.JstClassManager;
import org.ralravel.javacst.lang.JstFile;
import org.ralravel.javacst.lang.SemanticErrorException;
import org.ralravel.javacst.plugins.PluginManager;
import org.ralravel.javacst.xsltrans.TransformXSL;
import org.w3c.dom.Document;

/**
 * The main class for Java language,
 * all the particular tasks and interactions
 * do implement.
 *
 */
public class JavaStclass implements ProcessingObject
{

  /* The file extension handled by this class */
	public static final String EXTENSION_FILE="java";

	private static final String PATH_SCRIPT_INSTR="xslt/o2cm2java.xsl";
	private static final String PATH_SCRIPT_LIB="xslt/o2cm2lib.xsl";
	private static final String PATH_SCRIPT_FINAL="xslt/o2cm2final.xsl";
	private static final String PATH_SCRIPT_DOM2XML="xslt/dom2xml.xsl";

	private static File XSL_SCRIPT_INSTR,XSL_SCRIPT_LIB,XSL_SCRIPT_FINAL, XSL_SCRIPT_DOM2XML;
	static
	{
	  // This reads "stclass.home" when the class first loads, so that property has to be set
	  // before then, as main does; if it is missing the lookup fails here, and if it is empty
	  // charAt throws.
	  String path=System.getProperty("stclass.home");
		if (path.charAt(path.length()-1)!=File.separatorChar)
		  path+=File.separator;

		XSL_SCRIPT_INSTR=new File(path
						+PATH_SCRIPT_INSTR);
		XSL_SCRIPT_LIB=new File(path
						+PATH_SCRIPT_LIB);
		XSL_SCRIPT_FINAL=new File(path
						+PATH_SCRIPT_FINAL);
		XSL_SCRIPT_DOM2XML=new File(path
						+PATH_SCRIPT_DOM2XML);
	}

/* The collection of analysed files,
   keyed by their source file */
	private HashMap<File, JstFile> filesTab = new HashMap<File, JstFile>();
	private TransformXSL transO2cmToInstr;
	private TransformXSL transO2cmToLib;
	private TransformXSL transO2cmToFinal;
	private TransformXSL transDomToFile;
	private Options stcOpt;
	public String languageKey;

/**
 * Construct a java STClass Processing object.
 * Just link it with Options.
 */
public JavaStclass()
{
	/* use application options */
	super();
	stcOpt= Options.getHandle();
	stcOpt.setCurrentProcessingObject(this);
}

/**
 * Initialize the object, set internal structures.
 *
 * @param alanguageKey the language key
 * @exception ProcessingObjectInitializationError if an error occured during init
 */
public void initialize(String alanguageKey)
throws ProcessingObjectInitializationError
{
	MessageFactory.log("Initialize JavaStclass for "+alanguageKey , this);
	languageKey=alanguageKey;
	/* Initialize XSLT transform instances */
	transO2cmToInstr= new TransformXSL();
	try	{transO2cmToInstr.setTransformationSource(new StreamSource(XSL_SCRIPT_INSTR));}
	catch (TransformerConfigurationException e)
		{throw new ProcessingObjectInitializationError(e.getMessage());}
	catch (Exception e) { System.err.println(e.getMessage()) ;System.exit(1);}
	transO2cmToLib= new TransformXSL();
	try	{transO2cmToLib.setTransformationSource(new StreamSource(XSL_SCRIPT_LIB));}
	catch (TransformerConfigurationException e)
		{throw new ProcessingObjectInitializationError(e.getMessage());}
	catch (Exception e) { System.err.println(e.getMessage()) ;System.exit(1);}
	transO2cmToFinal= new TransformXSL();
	try	{transO2cmToFinal.setTransformationSource(new StreamSource(XSL_SCRIPT_FINAL));}
	catch (TransformerConfigurationException e)
		{throw new ProcessingObjectInitializationError(e.getMessage());}
	catch (Exception e) { System.err.println(e.getMessage()) ;System.exit(1);}
	transDomToFile= new TransformXSL();
	try	{transDomToFile.setTransformationSource(new StreamSource(XSL_SCRIPT_DOM2XML));}
	catch (TransformerConfigurationException e)
		{throw new ProcessingObjectInitializationError(e.getMessage());}
	catch (Exception e) { System.err.println(e.getMessage()) ;System.exit(1);}
}

/**
 * Analyse the given object (file or dir). <br>
 * It creates JstFile objects. <br>
 * If the analyse fails, the file is removed from
 * the internal array (no exception launched).
 *
 * @param aFile The file object
 *
 */
public void analyse(File aFile)
{
	/* try to analyse the file, create root object */
	MessageFactory.log("  - analyse file: '"+aFile.getPath()+"'", this);
	try
	{
		// A null result and any exception both remove the file, so filesTab holds only files that
		// parsed.
		JstFile aJst=JstFile.getJstFile(aFile);
		if (aJst != null)
			filesTab.put(aFile, aJst);
		else
		{
			MessageFactory.warning("Null return for "+aFile.getPath(),this);
			filesTab.remove(aFile);
		}
	}
	catch(SemanticErrorException e)
	{
		 	/* delete file from ProcessingObject list */
			filesTab.remove(aFile);
		 	/* report the error which occured during parsing */
			MessageFactory.error(e.getMessage(),this);
	}
	catch (STParseException e)
	{
		 	/* delete file from ProcessingObject list */
			filesTab.remove(aFile);
		 	/* report the error which occured during parsing */
			MessageFactory.error(e.getMessage(),this);
	}
	catch (Exception e)
	{
		 	/* delete file from ProcessingObject list */
			filesTab.remove(aFile);
			MessageFactory.warning("Exception thrown during ANTLR parsing",this);
			MessageFactory.warning("Exception description : "+e.toString(),this);
			MessageFactory.warning("Exception message : "+e.getMessage(),this);
	}
}

/**
 * Compile every java files, check
 * compile pertinent options
 */
public void compile(String msg)
{
  String paths[];
  // This compiles every file JstFile knows about, using its key set as source paths, not only the
  // entries in filesTab.
  paths=JstFile.getJstFiles().keySet().toArray(new String[0]);
	standardCompile(paths, "final",msg);
}

/**
 * Generate instrumented files and compile
 * them.
 */
public void generate()
{
  Iterator<JstFile> itFiles=null;
	ArrayList<String> filePaths=new ArrayList<String>();
	String outputDir;

 	itFiles=((JstFile.getJstFiles()).values()).iterator();

 	MessageFactory.debug("generate files",this);
	outputDir=stcOpt.getPropertyValue("instr.dir");
	if (outputDir.charAt(outputDir.length()-1)!=File.separatorChar)
	    outputDir+=File.separatorChar;

	while(itFiles.hasNext())
	{
	  JstFile curJstFile=itFiles.next();
		if (curJstFile!=null)
		{
		  /* merge classes and interfaces defined in the file */
		  HashMap<String, JstClass> allDef=curJstFile.getClasses();
		  allDef.putAll(curJstFile.getInterfaces());
		  Iterator<JstClass> itClass=(allDef.values()).iterator();
			while(itClass.hasNext())
			{
			  JstClass curClass=itClass.next();

				/* get path name */
				 String pathOutput=curClass.getInstrumentedFileName();
				 filePaths.add(pathOutput);
				 /* generating default instrumented file */

				 /* setting paths */
				  File instrumentedFile=new File(pathOutput.substring(
					0,pathOutput.lastIndexOf("/")
					));

					if (!instrumentedFile.exists())
							instrumentedFile.mkdirs();

					instrumentedFile=new File(pathOutput);

					Document tmpDoc=curClass.getO2cmDocument();

					// A missing O2CM document for any class stops the whole process.
					if (tmpDoc==null)
					{
						MessageFactory.warning("Generation of O2CM document aborted for '"+curClass.getName(),this);
						System.exit(1);
					}

					DOMResult curOut= new DOMResult();
					DOMSource curDomSource= new DOMSource(tmpDoc.getDocumentElement());
					// In library mode the document first goes through the library stylesheet, and
					// its DOM result replaces tmpDoc before the instrumentation stylesheet writes
					// it out.
					if (stcOpt.isSet("library.mode"))
					{
						/* transform for library instrumentation */
						transO2cmToLib.setDOM(curDomSource);
						transO2cmToLib.setOutput(curOut);
						try {transO2cmToLib.transform();tmpDoc=(Document)curOut.getNode();}
						catch (TransformerException e)
						{MessageFactory.error("Exception launched when executing xsl transformation "+e.getMessage(),this);}
						catch (Exception e) { System.err.println(e.getMessage()) ;System.exit(1);}
				 	}

					saveDocumentToFile(tmpDoc, instrumentedFile, transO2cmToInstr);
			}
		}
		else
				MessageFactory.warning("Null jstFile: why?", this);
	}
	// Only the paths collected above are compiled, into tclass.dir through mode "test".
	standardCompile(filePaths.toArray(new String[0]),"test","Compile instrumented file(s)");
}

/**
 * Launch all current classes with level
 * "ALL_CLASSES_PLUGIN" current plugins, so <br>
 * those plugins are searched in the XML config file
 * of the implied processing object.
 *
 */
public void launchAllClassesTypePlugins()
{
   /* Get ProcessingObject current plugin manager*/
  PluginManager plugMan=PluginManager.getPluginManager(this.languageKey);
  plugMan.setPluginParameter(JstClassManager.getHandle().getAllJstclass());
	// Level 0 is used for all classes, 1 for each main class, 2 for the files map and 3 for each file.
	plugMan.launchAll(PluginManager.TYPE_ALL_CLASSES);
}

/**
 * If a plugin is specified, launch plugin from level
 * "ALL_CLASSES_PLUGIN" <br>
 * current plugins, and stop at the plugin with the specified id
 * (included).
 *
 * @param plug the id of the last plugin applied
 */
public void launchAllClassesTypePlugins(String plug)
{
 /* Get ProcessingObject current plugin manager*/
  PluginManager plugMan=PluginManager.getPluginManager(this.languageKey);
  plugMan.setPluginParameter(JstClassManager.getHandle().getAllJstclass());
	plugMan.launchAll(PluginManager.TYPE_ALL_CLASSES, plug);
}

/**
 * Apply all current classes with level
 * "ALL_CLASSES_PLUGIN" current plugins, so <br>
 * those plugins are searched in the XML config file
 * of the implied processing object.
 *
 */
public void applyAllClassesTypePlugins()
{
 /* Get ProcessingObject current plugin manager*/
  PluginManager plugMan=PluginManager.getPluginManager(this.languageKey);
  plugMan.setPluginParameter(JstClassManager.getHandle().getAllJstclass());
	plugMan.applyAll(PluginManager.TYPE_ALL_CLASSES);
}

/**
 * If a plugin is specified, apply plugin from level
 * "ALL_CLASSES_PLUGIN" <br>
 * current plugins, and stop at the plugin with the specified id
 * (included).
 *
 * @param plug the id of the last plugin applied
 */
public void applyAllClassesTypePlugins(String plug)
{
 /* Get ProcessingObject current plugin manager*/
  PluginManager plugMan=PluginManager.getPluginManager(this.languageKey);
  plugMan.setPluginParameter(JstClassManager.getHandle().getAllJstclass());
	plugMan.applyAll(PluginManager.TYPE_ALL_CLASSES, plug);
}

/**
 * Launch all files with level
 * "ALL_FILES_PLUGIN" current plugins, so <br>
 * those plugins  are searched in the XML config file
 * of the implied processing object.
 *
 */
public void launchAllFilesTypePlugins()
{
 /* Get ProcessingObject current plugin manager*/
  PluginManager plugMan=PluginManager.getPluginManager(this.languageKey);
  plugMan.setPluginParameter(filesTab);
	plugMan.launchAll(PluginManager.TYPE_ALL_FILES);
}

/**
 * Apply all files with level
 * "ALL_FILES_PLUGIN" current plugins, so <br>
 * those plugins  are searched in the XML config file
 * of the implied processing object.
 *
 */
public void applyAllFilesTypePlugins()
{
 /* Get ProcessingObject current plugin manager*/
  PluginManager plugMan=PluginManager.getPluginManager(this.languageKey);
  plugMan.setPluginParameter(filesTab);
	plugMan.applyAll(PluginManager.TYPE_ALL_FILES);
}

/**
 * Launch all files with level
 * "FILE_PLUGIN" current plugins, so <br>
 * those plugins  are searched in the XML config file
 * of the implied processing object.
 *
 */
public void launchFileTypePlugins()
{
 /* Get ProcessingObject current plugin manager*/
  PluginManager plugMan=PluginManager.getPluginManager(this.languageKey);
	Iterator itFiles=filesTab.values().iterator();
	while(itFiles.hasNext())
	{
		/* Launch plugins for each file */
  	plugMan.setPluginParameter(itFiles.next());
		plugMan.launchAll(PluginManager.TYPE_FILE);
	}
}

/**
 * Apply all files with level
 * "FILE_PLUGIN" current plugins, so <br>
 * those plugins  are searched in the XML config file
 * of the implied processing object.
 *
 */
public void applyFileTypePlugins()
{
 /* Get ProcessingObject current plugin manager*/
  PluginManager plugMan=PluginManager.getPluginManager(this.languageKey);
	Iterator itFiles=filesTab.values().iterator();
	while(itFiles.hasNext())
	{
		/* Apply plugins for each file */
  	plugMan.setPluginParameter(itFiles.next());
		plugMan.applyAll(PluginManager.TYPE_FILE);
	}
}

/**
 * Launch plugins on file main class
 * level <br>
 *
 */
public void launchMainClassesTypePlugins()
{
	/* use a different plugman to take plugins on "languagetype" instead of
	 * "languagekey" */
	String langKey=stcOpt.getPropertyValue("languagetype");
  PluginManager plugMan=PluginManager.getPluginManager(langKey);
	Iterator itFiles=filesTab.values().iterator();
	while(itFiles.hasNext())
	{
		JstFile curJstFile=(JstFile)itFiles.next();
  	/* Get main class if there is one */
		JstClass mainClass=curJstFile.getMainClass();
		try
  	{
			/* Launch plugins for each current main class */
		  plugMan.setPluginParameter(mainClass);
		}
		catch (NullPointerException e)
		{
			// a file without a main class: the other files still get their plugins
			continue;
		}
		catch (Exception e) { System.err.println(e.getMessage()) ;System.exit(1);}
		plugMan.launchAll(PluginManager.TYPE_MAIN_CLASSES);
	}
}

/**
 * Apply plugins on file main class
 * level <br>
 *
 */
public void applyMainClassesTypePlugins()
{
	/* use a different plugman to take plugins on "languagetype" instead of
	 * "languagekey" */
	String langKey=stcOpt.getPropertyValue("languagetype");
  	PluginManager plugMan=PluginManager.getPluginManager(langKey);
	Iterator itFiles=filesTab.values().iterator();
	while(itFiles.hasNext())
	{
		JstFile curJstFile=(JstFile)itFiles.next();
  		/* Get main class if there is one */
		JstClass mainClass=curJstFile.getMainClass();
		try
  		{
			/* apply plugins on current class */
		  	plugMan.setPluginParameter(mainClass);
			plugMan.applyAll(PluginManager.TYPE_MAIN_CLASSES);
		}
		catch (NullPointerException e)	{MessageFactory.warning("Can not apply plugin on "+curJstFile.getFileName(),this);}
	}
}

/**
 * Test if the entity is recognized
 * by the processing object. <br>
 * The test is based on the file extension.
 *
 * @param aFile the path to recognize for this language
 * @return true if the entity is recognized
 */
public boolean recognized(File aFile)
{
	MessageFactory.debug("Try to recognize file " +aFile.getPath(), this);
	boolean ret=false;

  /* parse the name */
  StringTokenizer stNameFile= new StringTokenizer(aFile.getName(),".");
  String ext=null;
  while(stNameFile.hasMoreTokens())
  {
    // Only the last dot-separated token counts, so "a.b.java" is recognized but "java" alone or
    // "x.java.bak" is not.
    ext = stNameFile.nextToken();
  }

  /* Compare file extension to the known extensions (.java) */
  if ( ext!= null && ext.equals(EXTENSION_FILE) )
      ret = true;

	return ret;
}

public File[] getAnalysedFiles()
{
  Object[] tabJstFile=filesTab.values().toArray();
	File ret[]=new File[filesTab.size()];
	int index=0;

	// Both values are read from the same map, so the array positions match the values array.
	while(index<filesTab.size())
	{
		ret[index]= new File(((JstFile)tabJstFile[index]).getFilePath());
		index++;
	}
	return ret;
}

public String getLanguageKey()
{
	return languageKey;
}

/**
 * Write the analyse (Document) return
 * for each file to a specific output file
 */
public void outputAnalyseResult()
{

		Iterator itJstFile=(filesTab.values()).iterator();
		while(itJstFile.hasNext())
		{
			JstFile curJstFile=(JstFile)itJstFile.next();
      /* get file name (parse string) */
      String fileName=(new File(curJstFile.getFileName())).getName();
      // This removes every ".java" in the name, not only the suffix, e.g. "A.javaX.java" becomes
      // "AX".
      fileName=fileName.replaceAll("\\.java","");
      /* add new JavaST extension */
      fileName+=".JavaST";

 			String path=stcOpt.getPropertyValue("analysis.result.dir");

			if (path.charAt(path.length()-1)!=File.separatorChar)
				path+=File.separator;

			File file= new File(path);

			if (!file.exists())
							file.mkdirs();

			path+=fileName;
			file=new File(path);
			MessageFactory.debug("Writing " + file.getPath() ,this);
			saveDocumentToFile(curJstFile.getDocument(), file, transDomToFile);
		}
}


public void outputO2cm()
{
 String outputDir=stcOpt.getPropertyValue("o2cm.dir");

 if (outputDir.charAt(outputDir.length()-1)!=File.separatorChar)
			outputDir+=File.separatorChar;

 for(JstFile curJstFile:filesTab.values())
	{
	/* merge classes and interfaces defined in the file */
		HashMap<String, JstClass> allDef=curJstFile.getClasses();
		allDef.putAll(curJstFile.getInterfaces());
		for(JstClass curClass:allDef.values())
		{
	   /* get path name */
			String pathOutput=outputDir+"/"+curClass.getName()+".o2cm";

			File file=new File(outputDir);
					if (!file.exists())
							file.mkdirs();

			file=new File(pathOutput);

			Document tmpDoc=curClass.getO2cmDocument();
			saveDocumentToFile(tmpDoc, file, transDomToFile);

		}
	}
}

private void saveDocumentToFile(Document dom,
                                File fileToWrite,
																TransformXSL trans)
{
  // Write failures from the transform are only warned about, and the method still returns
  // normally.
  StreamResult curOut= new StreamResult(fileToWrite);
	DOMSource curDomSource= new DOMSource(dom.getDocumentElement());
	trans.setDOM(curDomSource);
	trans.setOutput(curOut);
	MessageFactory.log("\t-> '"+fileToWrite.getPath() + "'",this);
	try {trans.transform();}
	catch (TransformerException e)
	{ MessageFactory.warning("Unable to write file "+fileToWrite.getPath() + " : "+e.getMessage(),this);}
	catch (Exception e) { System.err.println(e.getMessage()) ;System.exit(1);}

}

  /**
   * Return a basic class path
   * for the processing object.
   */
public String getClassPath()
{
	return stcOpt.getPropertyValue("class.path");
}

private void standardCompile(String[] paths, String mode, String message)
{
	// With no paths, javac is never started, which avoids running it with no source files.
	if (paths.length==0)
	{
    MessageFactory.log("\tNo file to compile !",this);
		return;
	}

	String osName=System.getProperty("os.name");
	String  q="";
	if (osName.indexOf("Windows") !=-1)
		q = "\"";

	File jhome = new File(System.getProperty("java.home"));

	// When java.home points at a "jre" directory, javac is looked for in its parent's bin.
	if (jhome.getName().equals("jre"))
		jhome=jhome.getParentFile();
	// The path is built with a trailing space after "javac", so it is joined straight to the
	// option string.
	File file = new File(jhome.getPath()+"/bin/javac ");
	String javacommand = file.getPath();


  // Mode "final" writes to class.dir and any other mode writes to tclass.dir.
  String classAttr=mode.equals("final")?"class.dir":"tclass.dir";


  String outDir = stcOpt.getPropertyValue(classAttr);
	// An empty output directory falls back to the current directory.
	if (outDir.equals(""))
	  outDir=".";

	file = new File(outDir);
	if (!file.exists())
							file.mkdirs();


  String classpath = stcOpt.getPropertyValue("classpath");
	String sourcepath = stcOpt.getPropertyValue("source.path");
	boolean warning=stcOpt.isSet("compilewarning");
	String options= warning?"":" -nowarn ";
	if (stcOpt.isSet("deprecation"))
		options+=" -deprecation";
	if (stcOpt.isSet("Xlint"))
		options+=" -Xlint";

	String pathsStr = "";

	for (String path : paths)
		pathsStr += " " + path;

	// The command is one string split on whitespace by Runtime.exec, so the quotes added on
	// Windows are passed through as literal characters rather than grouping a path with spaces.
	String command = javacommand
	                 + options
	                 + " -d "+q+ outDir + q
	                 + " -classpath " + q + classpath + q
	                 + " -sourcepath " + q + sourcepath + q+ " "+ pathsStr;

	String showCommand;
	if (stcOpt.isSet("debug.mode"))
		showCommand =command;
	else
		showCommand = "javac" + options
	                  + " -d " + outDir
	                  + " -classpath CLASSPATH"
	                  + " -sourcepath " + sourcepath + pathsStr;
	MessageFactory.log("\n" +message+ "\n\t'"+ showCommand+"'",this);
	try
	{

		Process child = Runtime.getRuntime().exec(command);
		InputStream err = child.getErrorStream();
		int c;
		String ret="";
		// The whole error stream is read to its end before anything is parsed, so this blocks
		// until javac closes it; standard output is never read.
		while((c=err.read()) !=-1)
			ret=ret+(char)c;
		err.close();

		ArrayList<String> warnings = new ArrayList<String>();
	    ArrayList<String> errors = new ArrayList<String>();
	    String[] lines = ret.split("\n");
	    // When javac succeeds every line is a warning; when it fails, lines starting with "Note:"
	    // or "Warning:" count as warnings and every other non-empty line counts as an error.
	    boolean failed = child.waitFor() != 0;
	    for (String line : lines)
            if (!failed || line.startsWith("Note:") || line.startsWith("Warning:")) // Warning detected
                warnings.add(line);
            else if (!line.equals("")) // The line contains an error message
                errors.add(line);

		// Warnings are printed only when "compilewarning" is set, which is also the case where
		// -nowarn is left out.
		if (warning && warnings.size() > 0)
		{
			MessageFactory.log(" ",this);
			for (String wmes : warnings)
				MessageFactory.log("  javac: "+wmes,this);
		}

		if (errors.size() > 0)
		{
			MessageFactory.log(" ",this);
			for (String emes : errors)
				MessageFactory.log("  javac: "+emes,this);
			MessageFactory.error("\nError during 'javac' compilation, javacst interrupted", this);
			// The process exits on the first compile with errors, so the steps that come later
			// never run.
			System.exit(1);
		}
	}
	catch (IOException e)
	{
		MessageManager.getHandle().errorMessage(e);
	}
	catch (Exception e)
	{ System.err.println(e.getMessage()) ;System.exit(1);}
}
}
