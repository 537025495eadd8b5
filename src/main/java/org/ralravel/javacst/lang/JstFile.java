package org.ralravel.javacst.lang;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.ralravel.javacst.DomBrowser;
import org.ralravel.javacst.MessageFactory;
import org.ralravel.javacst.STParseException;
import org.ralravel.javacst.parse.JstParser;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Java entity corresponding to an analysed java file
 * Contains the following information
 * - name of the file
 * - name of the package
 * - a list of imports (String)
 * - a list of class
 * - a list of interfaces
 */
public class JstFile extends JstDomToO2cmDom {

    /**
     *    name: jstFiles
     *
     * The collection of all JstFile objects actually managed
     */
    private static HashMap<String, JstFile> jstFiles = new HashMap<String, JstFile>();

    /**
     * The dom document of this file
     */
    private Document dom;

    /**
     * Flags to identify various file content
     */
    final static int NAME = 0;
	final static int PACKAGE = 1;
	final static int IMPORTS = 2;
	final static int CLASSES = 3;
	final static int INTERFACES = 4;

	/**
	 * A Hastable to maintain already accessed file content.
	 */
	private HashMap<Integer, Object> fileContent = new HashMap<Integer, Object>(5);

	/**
	 * Lazy per-type cache, as in the other Jst classes. Null results are cached too.
	 */
	Object getContent (int type) {
		if (!fileContent.containsKey(type)) {
			Object value = null;
			switch (type) {
				case NAME:
					value = registerFileName();
					break;
				case PACKAGE:
					value = registerPackage();
					break;
				case IMPORTS:
					value = registerImports();
					break;
				case CLASSES:
					value = registerClasses();
					break;
				case INTERFACES:
					value = registerInterfaces();
					break;
				default:
					break;
			}
			fileContent.put(type, value);
		}
		return fileContent.get(type);
	}

	protected Document o2cmSubTree() {
		MessageFactory.debugMessage("Create an o2cm Document part for the file " + getFileName(), this);
		emptyO2cmDom();
		Element result = newElement("o2cm");

		Element tmp = newElement("MetaData");

		Element mElem = newElement("Title");
		tmp.appendChild(mElem);

		mElem = newElement("AuthorGroup");
		tmp.appendChild(mElem);

		mElem = newElement("LegalNotice");
		tmp.appendChild(mElem);

		result.appendChild(tmp);

		tmp = newElement("TrtCommands");
		result.appendChild(tmp);

		tmp = newElement("ClsPackage");
		// A file without a package declaration gets an empty name attribute.
		tmp.setAttribute("name", (getPackage()==null?"":getPackage()));
		result.appendChild(tmp);

		o2cmDOM.appendChild(result);

		Document toReturn = o2cmDOM;
		o2cmDOM = null;

		return toReturn;
	}

	public void initialize() throws SemanticErrorException {
		MessageFactory.debugMessage("Initialize JstFile object", this);

		Collection<JstClass> classes = getClasses().values();
		Collection<JstClass> interf = getInterfaces().values();

		// Errors from all classes and interfaces are collected before throwing, so one bad class
		// does not hide errors in the others. Any other exception ends the process.
		String errorMsg = new String();

		/* initialize the classe of the file (deep first algorithm visit) */
		for (JstClass cls : classes) {
			try {
				cls.initialize();
			} catch (SemanticErrorException e) {
				errorMsg = errorMsg.concat(e.getMessage());
			} catch(Exception e){
				System.err.println(e.getMessage());
				System.exit(1);
			}
		}

		/* initialize the interfaces of the file  (deep first algorithm visit)*/
		for (JstClass inter : interf) {
			try {
				inter.initialize();
			} catch (SemanticErrorException e) {
				errorMsg = errorMsg.concat(e.getMessage());
			} catch(Exception e){
				System.err.println(e.getMessage());
				System.exit(1);
			}
		}

		if (!errorMsg.equals("")) {
			throw new SemanticErrorException(
				"Error in analizing file " +
				getFileName().substring(getFileName().lastIndexOf('/') + 1) + "\n"
				+ errorMsg);
		}
	}

	private JstFile() {
		super();
	}

	private JstFile(Document document) {
		super();
		this.dom = document;
		this.element = dom.getDocumentElement();
		// This only warns. Later content lookups on a null element will throw.
		if(this.element == null){
			MessageFactory.warning("Null element in dom at JstFile creation", this);
		}
	}

	public static JstFile getJstFile(File jFile) throws SemanticErrorException, STParseException {
		MessageFactory.debugMessage("Search JstFile object for the file " +
									jFile.getPath(), JstFile.class);
		JstFile toReturn = null;

		/* build the name of the file as the abs path */
		String fileName = null;

		try {
			fileName = jFile.getCanonicalPath();
		}
		catch (IOException e) {
			throw new STParseException(e);
		} catch(Exception e){
			System.err.println(e.getMessage());
			System.exit(1);
		}

		// Parsing happens only on a cache miss, so each file is parsed and initialised at most
		// once per run.
		if (jstFiles.containsKey(fileName)) {
			toReturn = jstFiles.get(fileName);
		}
		else {
			toReturn = parseNewJstFile(jFile, fileName);
		}

		return toReturn;
	}

	private static JstFile parseNewJstFile(File jFile, String fileName)
		throws SemanticErrorException, STParseException {

		MessageFactory.debug("     parsing: " + jFile.getPath(), JstFile.class);

		JstFile toReturn = null;

		try {
			Document dom = JstParser.parse(jFile);
			if(dom.getDocumentElement() == null){
				MessageFactory.error("null element in dom for file "+ jFile.getPath(), JstFile.class);
				System.exit(1);
			}
			toReturn = new JstFile(dom);
		} catch (STParseException e) {
			throw new STParseException("Error during parsing:\n  " + e.getMessage());
		} catch(Exception e){
			System.err.println(e.getMessage());
			System.exit(1);
		}finally {
			// Runs even when parsing failed, so a failed file is cached as null and later lookups
			// under its canonical path return null without reparsing.
			jstFiles.put(fileName, toReturn);
		}

		if (toReturn != null) {

			JstClassManager classManager = JstClassManager.getHandle();

			// Declared superclasses and interfaces are requested only after every class of this
			// file is registered. This lets references between classes of the same file resolve.
			// It runs before initialize.
			HashSet<JstClass> classAndInter = new HashSet<JstClass>();
			classAndInter.addAll(toReturn.getClasses().values());
			classAndInter.addAll(toReturn.getInterfaces().values());

			/* add all the classes and interfaces to the class manager */
			/* the hierarchy is not built yet */
			for (JstClass cls : classAndInter) {
				classManager.addJstClass(cls);

				/* Try to get all the class declared superclasses */
				cls.getSuperClass();

				/* Try to get all the super interfaces of the class */
				cls.getInterfaces();
			}

			/* Initialize the JstFile object and all the sub object*/
			toReturn.initialize();
		}

		return toReturn;
	}

	/**
	 *
	 * Method getDocument.
	 * Description: get the Dom document relative to the file
	 * @return Document
	 */
	public Document getDocument() {

		return dom;
	}

	/**
	 * Returns the name of the file with the path and with the
	 * extension
	 */
	public String getFileName() {
		return (String) getContent(NAME);
	}

	private String registerFileName() {
		return element.getAttribute("name");
	}

	/**
	 * Returns the name of the package of the file in format a.b.c where a,
	 * b, and c are the names of the packages in hierarchical order.
	 */
	public String getPackage() {
		return (String) getContent(PACKAGE);
	}

	private String registerPackage() {
		MessageFactory.debugMessage("Search and register the package of the file " + getFileName(), this);
		Element packElem = DomBrowser.getFirstElementChildByTagName(element, "PACKAGE_DEF");
		String packName = null;

		if (packElem != null) {
			packName = buildIdent(DomBrowser.getFirstElementChild(packElem));
		}
		return packName;
	}

	/**
	 * Returns the set of imports.
	 * Each import is written in the form a.b.c
	 */
	public Set<String> getImports() {
		return (Set<String>) getContent(IMPORTS);
	}

	private Set<String> registerImports() {
		MessageFactory.debugMessage("Search and register the imports of the file " + getFileName(), this);
		List<Element> importsElem = DomBrowser.getElementChildsByTagName(element, "IMPORT");
		HashSet<String> imports = new HashSet<String>(importsElem.size());

		for (Element el : importsElem) {
			imports.add(buildIdent(DomBrowser.getFirstElementChild(el)));
		}
		return imports;
	}

	/**
	 *
	 * Method getClasses.
	 * Returns the the classes of the file. Where the keys are the name of the
	 * class and the elements as JstClasses objects.
	 */
	public HashMap<String, JstClass> getClasses() {
		return (HashMap<String, JstClass>) getContent(CLASSES);
	}

	/**
	 * The main class is declared in file with the same name, it is necessary that
	 * the source files respect the same rule of the compiler.
	 */
	public JstClass getMainClass() {
    String nameMainClass = getFileName();
    nameMainClass = new File(nameMainClass).getName();
		// Every ".java" occurrence is removed, not just the extension. For example, "A.java"
		// becomes "A". Interfaces are checked when no class matches.
		nameMainClass = nameMainClass.replaceAll("\\.java", "");
		JstClass ret = getClasses().get(nameMainClass);
		if (ret==null) ret = getInterfaces().get(nameMainClass);
		return ret;
	}

	private HashMap<String, JstClass> registerClasses() {
		MessageFactory.debugMessage("Search and register the classes of the file " + getFileName(), this);
		return registerClassesOrInterfaces("CLASS_DEF");
	}


	/**
	 * Returns the interfaces of the file. Where the keys are the name of the
	 * class and the elements as JstClasses objects.
	 * @return the interfaces by name
	 */
	public HashMap<String, JstClass> getInterfaces() {
		return (HashMap<String, JstClass>) getContent(INTERFACES);
	}

	private HashMap<String, JstClass> registerInterfaces() {
		MessageFactory.debugMessage("Search and register the interfaces of the file " + getFileName(), this);
		return registerClassesOrInterfaces("INTERFACE_DEF");
	}

	private HashMap<String, JstClass> registerClassesOrInterfaces(String name) {
		JstClassManager classManager = JstClassManager.getHandle();
		List<Element> classes = DomBrowser.getElementChildsByTagName(element, name);
		HashMap<String, JstClass> classesByName = new HashMap<String, JstClass>(classes.size());

		for (Element cls : classes) {
			// Each class is registered with the class manager as soon as it is built.
			// parseNewJstFile adds them again later.
			JstClass tmpJstCl = new JstClass(this, cls);			//creo un nuovo JstClass
			classManager.addJstClass(tmpJstCl);
			// Two definitions with the same name keep only the last one in the map.
			classesByName.put(tmpJstCl.getName(),tmpJstCl);
		}
		return classesByName;
	}

	public String getFilePath() {
		return element.getAttribute("name");
	}

	public String getDirectoryPath() {
		File thisFile = new File(getFilePath());
		return thisFile.getParent();
	}

  public static HashMap<String, JstFile> getJstFiles() {
    return jstFiles;
  }

}
