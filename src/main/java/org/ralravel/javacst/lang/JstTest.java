package org.ralravel.javacst.lang;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

import org.ralravel.javacst.DomBrowser;
import org.ralravel.javacst.MessageFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The test of a class: its tcreate, test units, test cases and test suites.
 */
public class JstTest extends JstDomToO2cmDom {

  /**
   * The parent object of this JstTest
   */
  private JstClass parent;

  /**
   * Lazily filled cache for the tcreate, units, cases, suites and line; addTunit writes into the
   * same map.
   */
  private HashMap testContent = new HashMap(5);

  // constants used for getContent method
  private final static int TCREATE = 0;
  private final static int TUNITS = 1;
  private final static int TCASES = 2;
  private final static int TSUITES = 3;
  private final static int LINE = 4;

  /*
   * *******************************************************************************
   * CONSTUCTORS
   * *******************************************************************************
   */

  /**
   * Constructor for JstTest
   */
  public JstTest(JstClass jstParentObject, Element rootElement) {
    parent = jstParentObject;
    element = rootElement;
    MessageFactory.debug("JstTest object created", this);
  }

  /**
 * hidden constructor
 */
  private JstTest() {}

  /**
   * This method returns the xml sub-tree, as a <code>Document</code>  object,
   * for an o2cm document. Actually, this domi will be included in an other
   * one !!
   */
  protected Document o2cmSubTree() { 
  	MessageFactory.debug("Create an o2cm Document part for the Test object", this);
  	
  	//create an new DOM
  	emptyO2cmDom();
    // Children are appended in a fixed order: tcreate, tsuites, tcases, tunits, forced suites,
    // default case, default suite. Changing it changes the emitted document.
    o2cmDOM.appendChild(newElement("Test"));
    Element rootTest = o2cmDOM.getDocumentElement();
    
    //echoes line number
    setLine(getLine());

  	//add the tcreate if it exists
	if (getTcreate() != null) {
		Node tcreateNode = o2cmDOM.importNode(getTcreate().o2cmSubTree().getDocumentElement(), true);
		rootTest.appendChild(tcreateNode);
	}
    
    //echoes all tsuites
    Iterator itTsuites= getTsuites().values().iterator();
    while(itTsuites.hasNext()) {
      Node curTsuiteNode = o2cmDOM.importNode(((JstTsuite)itTsuites.next()).o2cmSubTree().getDocumentElement(),true);
      rootTest.appendChild(curTsuiteNode);
    }
    //echoes all tcases
    Iterator itTcases= getTcases().values().iterator();
    while(itTcases.hasNext()) {
      Node curTcaseNode = o2cmDOM.importNode(((JstTcase)itTcases.next()).o2cmSubTree().getDocumentElement(),true);
      rootTest.appendChild(curTcaseNode);
    }
    //echoes all tunits
    Iterator itTunits= getTunits().values().iterator();
    while(itTunits.hasNext()) {
      JstTunit curTunit = (JstTunit)itTunits.next();
      Element curTunitNode = (Element) o2cmDOM.importNode(curTunit.o2cmSubTree().getDocumentElement(),true);
      // A unit that came from another class's test, merged in by registerTunits, is tagged with
      // that class's qualified name, e.g. "pkg.Base"; a class with no package gives just "Base".
      if (curTunit.getOwnerTest().getJstClassParent() != getJstClassParent()) {
        String packName = curTunit.getOwnerTest().getJstClassParent().getPackage();
        if (packName != null) packName = packName + ".";
        else packName = "";
        curTunitNode.setAttribute("inheritedFromClass", packName + curTunit.getOwnerTest().getJstClassParent().getName());
      }
      rootTest.appendChild(curTunitNode);
    }
    // Suite references are gathered on a stack, so popping them adds them to the List in reverse
    // order of discovery.
    Stack forcedTsuiteRef = new Stack();
    //look for a test suite named after each implemented interface
    Iterator itInterfaces = getJstClassParent().getInterfaces().keySet().iterator();
    JstTestBloc curTbloc = null;
    while(itInterfaces.hasNext()) {
    	String interfaceLongName = (String)itInterfaces.next();
    	JstClass parent = getJstClassParent();
    	if(parent==null)continue;
    	JstClass it = parent.getInterfaces().get(interfaceLongName);
    	if(it==null)continue;
    	String shortTsuiteName = it.getName();
    	// The suite looked up for an interface is its long name plus its short name, e.g.
    	// interface "a.I" with name "I" gives "a.I.I".
    	String nameTsuiteSearch = interfaceLongName+"."+shortTsuiteName ; 
   		if ((curTbloc = getTestBloc(nameTsuiteSearch))!=null) {
   			Element curTsuiteElt = newElement("tsuiteRef");
   			curTsuiteElt.setAttribute("item",curTbloc.getLongName());
   			// Generated elements carry line "0" because they match no source line.
   			curTsuiteElt.setAttribute("line","0");
            String packName = curTbloc.getOwnerTest().getJstClassParent().getPackage();
            if (packName != null) packName = packName + ".";
            else packName = "";
            curTsuiteElt.setAttribute("inheritedFromClass", packName + curTbloc.getOwnerTest().getJstClassParent().getName());
   			forcedTsuiteRef.push(curTsuiteElt);
  		}
    }

    if (!forcedTsuiteRef.empty()) {
      Element rootForcedTsuite = newElement("ForcedTsuite");
      Element rootList = newElement("List");
      rootForcedTsuite.appendChild(rootList);
      while (!forcedTsuiteRef.empty()) {
        rootList.appendChild((Element)forcedTsuiteRef.pop());
      }
      rootTest.appendChild(rootForcedTsuite);
    }

    //check if there are some orphan tunits
    ArrayList orphanUnits = new ArrayList();
    Collection units = getTunits().values();
    JstTunit aUnit;
    // The default case name gets the class name with dots turned into underscores, e.g. "p.C"
    // gives "TC_default__p_C".
    String caseName = "TC_default";
    for (Iterator i = units.iterator() ; i.hasNext() ; ) {
    	aUnit = (JstTunit)i.next();
    	boolean isPresent = false;
    	Iterator cases = getTcases().values().iterator();
    	while (!isPresent && cases.hasNext()) {
    		JstTcase aCase = (JstTcase)cases.next();
    		Iterator aCaseUnits = aCase.getList().iterator();
    		JstTestBloc aTestBloc;
    		while (!isPresent && aCaseUnits.hasNext()) {
    			aTestBloc = (JstTestBloc)aCaseUnits.next();
    			if (aTestBloc instanceof JstTunit) {
    				JstTunit aCaseUnit = (JstTunit)aTestBloc;
    				// Units are matched by short name only, so a unit with the same short name in
    				// any case's list counts as present.
    				isPresent = aUnit.getName().equals(aCaseUnit.getName());
					}
    		}
    	}
    	if (!isPresent) {
    		// The contains check keeps each long name once in the generated list.
    		if (!orphanUnits.contains(aUnit.getLongName()))
    			orphanUnits.add(aUnit.getLongName());
    	}
    }
    //add an empty default TestCase with orphan TUnitRefs in its List
    if (!orphanUnits.isEmpty()) {
    	String className = getJstClassParent().getCompleteName(); 
    	caseName += "__"+className.replaceAll("\\.","_");
		Element defaultTC = newElement("TestCase");
		defaultTC.setAttribute("line","0");
		// The id is the complete class name, a dot, then the case name, e.g.
		// "p.C.TC_default__p_C"; the default suite refers to it by that same string.
		defaultTC.setAttribute("id",className+"."+caseName);
		Element tmp = newElement("Ident");
		tmp.setAttribute("name",caseName);
		tmp.setAttribute("role","regroups all orphan units of its class");
		tmp.setAttribute("id",className+"."+caseName);
		defaultTC.appendChild(tmp);
		tmp = newElement("Description");
		tmp.appendChild(newElement("Para"));
		defaultTC.appendChild(tmp);
		tmp = newElement("List");
		tmp.setAttribute("line","0");
		for (int i=0;i<orphanUnits.size();i++) {
			Element orphanUnit = newElement("TUnitRef"); 
			orphanUnit.setAttribute("item", ((String)orphanUnits.get(i))); 
			orphanUnit.setAttribute("line", "0");
			tmp.appendChild(orphanUnit);
		}
		defaultTC.appendChild(tmp);
		rootTest.appendChild(defaultTC);
    }
    //check if there are some orphan tcases
    ArrayList orphanCases = new ArrayList();
    Iterator cases = getTcases().values().iterator();
    while (cases.hasNext()) {
    	JstTcase aCase = (JstTcase)cases.next();
    	boolean isPresent = false;
    	Iterator suites = getTsuites().values().iterator();
    	while (!isPresent && suites.hasNext()) {
    		JstTsuite suite = (JstTsuite)suites.next();
    		Iterator suiteCases = suite.getList().iterator();
    		JstTestBloc testBloc;
    		while (!isPresent && suiteCases.hasNext()) {
    			testBloc = (JstTestBloc)suiteCases.next();
    			if (testBloc instanceof JstTcase)
    				isPresent = aCase.getName().equals(testBloc.getName());
    		}
    	}
    	if (!isPresent) {
    		if (!orphanCases.contains(aCase.getLongName())) 
    			orphanCases.add(aCase.getLongName());
    	}
    }
    //add an empty default TestSuite with orphan TCaseRefs in its List
    if (!orphanCases.isEmpty() || !orphanUnits.isEmpty()) {
        String className = getJstClassParent().getCompleteName()  ; 
		String suiteName = "TS_default__"+className.replaceAll("\\.","_");
		Element defaultTS = newElement("TestSuite");
		defaultTS.setAttribute("line","0");
		defaultTS.setAttribute("id",className+"."+suiteName);
		Element tmp = newElement("Ident");
		tmp.setAttribute("name",suiteName);
		tmp.setAttribute("role","regroups all orphan cases of its class");
		tmp.setAttribute("id",className+"."+suiteName);
		defaultTS.appendChild(tmp);
		tmp = newElement("Description");
		tmp.appendChild(newElement("Para"));
		defaultTS.appendChild(tmp);
		tmp = newElement("List");
		tmp.setAttribute("line","0");
		for (int i=0;i<orphanCases.size();i++) {
			Element orphanCase = newElement("TCaseRef");
			orphanCase.setAttribute("item",(String)orphanCases.get(i));
			orphanCase.setAttribute("line","0");
			tmp.appendChild(orphanCase);
		}
		//add the default test case if necessary
		if (!orphanUnits.isEmpty()) {
			Element orphanCase = newElement("TCaseRef");
			orphanCase.setAttribute("item",className+"."+caseName);
			orphanCase.setAttribute("line","0");
			tmp.appendChild(orphanCase);
		}
		defaultTS.appendChild(tmp);
		rootTest.appendChild(defaultTS);
    }
    //return the o2cm sub document
    Document toReturn = o2cmDOM;
    o2cmDOM = null;
    return toReturn;
  }

  /**
    * This method do a general syntaxic parse on the document and preparse it if necessary
    * @exception SemanticErrorException this is thrown if semantic errors are finded
    */
  public void initialize() throws SemanticErrorException {
    MessageFactory.debug("Initialize the JstTest object", this);
    //peforms the initialize method of all testcases 
    Iterator tcases = getTcases().values().iterator();
    // Only test cases are checked; units and suites get no initialize call here.
    while (tcases.hasNext())
      ((JstTcase)tcases.next()).initialize();
  }

  // *** transforms functions ***

  /**
	 * Command-query method to retrieve JstTest content
	 * @param type type of content to retrieve
	 */
	Object getContent(int type) {

		if (!testContent.containsKey(type)) {
			Object value = null;
			switch (type) {
			// tcreate search
			case TCREATE :
				value = registerTcreate();
				break;

			case TUNITS :
				value = registerTunits();
				break;

			case TCASES :
				value = registerTcases();
				break;

			case TSUITES :
				value = registerTsuites();
				break;

			case LINE :
				value = registerLine();
				break;

			default :
				break;
			}// end switch
			testContent.put(type, value);
		}
		return testContent.get(type);
	}
	/**
	 * Returns the tcreate attached to the test
	 */
	public JstTcreate getTcreate() {
		return (JstTcreate) getContent(TCREATE);
	}
	/**
	 * Register the tcreate of the test; a default one calling the no-argument
	 * constructor of the parent class is built when none is declared
	 */
	private JstTcreate registerTcreate() {
		// When no TCREATE element exists, one is built: "new" plus the class name with an empty
		// ELIST, i.e. a call to the no-argument constructor.
		MessageFactory.debug("Search and register Tcreate  for the test", this);
		JstTcreate ret = null;
		// trying to get first TCREATE child
		Element tcreate = DomBrowser.getFirstElementChildByTagName(element, "TCREATE");
		if (tcreate != null)
			ret = new JstTcreate(this, tcreate);
		else {
			// the tcreate doesn't exist we have to create it
			tcreate = newElement("TCREATE");
			tcreate.setAttribute("line", "0");
			Element expr = newElement("EXPR");
			tcreate.appendChild(expr);
			Element literal = newElement("LITERAL_new");
			literal.setAttribute("line", "0");
			literal.appendChild(newText("new"));
			expr.appendChild(literal);
			Element ident = newElement("IDENT");
			ident.setAttribute("line", "0");
			ident.appendChild(newText(getJstClassParent().getName()));
			// IDENT and ELIST are children of LITERAL_new, not siblings of it; downstream code
			// reading the expression depends on that nesting.
			literal.appendChild(ident);
			//add an empty elist
			Element elist = newElement("ELIST");
			literal.appendChild(elist);
			ret = new JstTcreate(this, tcreate);
		}
		return ret;
	}
	public HashMap<String, JstTunit> getTunits() {
		return (HashMap) getContent(TUNITS);
	}
	/**
	 * Register all TUNITS childs found in this JstTest. This method also registers
	 * all JstTunits found in the JstClass parent & all tunits found on its
	 * supers classes {implements Interfaces/extends Class}.
	 */
	private HashMap<String, JstTunit> registerTunits() {
		MessageFactory.debug("Search and register test units  for the test", this);
		HashMap<String, JstTunit> mapTunit = new HashMap<String, JstTunit>();
		List<Element> listTunit = DomBrowser.getElementChildsByTagName(element, "TUNIT");
		for (Element tuElem : listTunit) {
			JstTunit tu = new JstTunit(this, tuElem);
			mapTunit.put(tu.getLongName(), tu);
		}
		// The map comes from the parent class and is filled in place with the interfaces of every
		// superclass, so the class's own interface map grows on each call.
		HashMap<String, JstClass> listInterface = parent.getInterfaces();
		
		// The walk climbs the superclasses that have a source, with or without a test section.
		for(JstClass superClass=parent.getSuperClass(); superClass != null; superClass=superClass.getSuperClass()){
			listInterface.putAll(superClass.getInterfaces());
		}
		
		if (listInterface.size() > 0) {
			Collection<JstClass> listIt = listInterface.values();
			JstTest curTest = null;
			for (JstClass anIt : listIt) {
				if (anIt != null) {
					curTest = anIt.getTest();
					if (curTest != null)
						mapTunit.putAll(curTest.getTunits());
				}
			}
		}
		return mapTunit;
	}
	/**
	 * Returns a map with all TCASES childs found in this JstTest & all
	 * TestCases found in its <strong>implementing</strong>
	 * Interfaces.
	 */
	public HashMap<String, JstTcase> getTcases() {
		return (HashMap) getContent(TCASES);
	}
	/**
	 * Register all TCASE childs found in this JstTest. This method also registers
	 * all JstTcases found in the JstClass parent &
	 * all TestCases found in its <strong>implementing</strong>
	 * Interfaces.
	 */
	private HashMap<String, JstTcase> registerTcases() {
		MessageFactory.debug("Search and register test cases  for the test", this);
		HashMap<String, JstTcase> mapTcases = new HashMap<String, JstTcase>();
		List<Element> tcList = DomBrowser.getElementChildsByTagName(element, "TCASE");
		for (Element tcElem : tcList) {
			JstTcase tc = new JstTcase(this, tcElem);
			mapTcases.put(tc.getLongName(), tc);
		}
		HashMap<String, JstClass> listInterface = parent.getInterfaces();
		
		for(JstClass superClass=parent.getSuperClass(); superClass != null; superClass=superClass.getSuperClass()){
			listInterface.putAll(superClass.getInterfaces());
		}
		
		if (listInterface.size() > 0) {
			Collection<JstClass> listIt = listInterface.values();
			JstTest curTest = null;
			for (JstClass anIt : listIt) {
				if (anIt != null){
					curTest = anIt.getTest();
					if(curTest != null) 
						mapTcases.putAll(curTest.getTcases());
				}
			}
		}
		return mapTcases;
	}

	/**
	 * Returns a map with all TSUITES childs found in this JstTest & all TestSuites
	 * found in its <strong>implementing</strong>
	 * Interfaces.
	 */
	public HashMap<String, JstTsuite> getTsuites() {
		return (HashMap) getContent(TSUITES);
	}
	/**
	 * Register all JstTsuites found in the JstClass parent & all TestSuites found
	 * in its <strong>implementing</strong>
	 * Interfaces.
	 */
	private HashMap<String, JstTsuite> registerTsuites() {
		MessageFactory.debug("Search and register test suites  for the test", this);
		HashMap<String, JstTsuite> mapTsuites = new HashMap<String, JstTsuite>();
		List<Element> listTsuites = DomBrowser.getElementChildsByTagName(element, "TSUITE");
		for (Element anEl : listTsuites) {
			JstTsuite ts = new JstTsuite(this, anEl);
			mapTsuites.put(ts.getLongName(), ts);
		}
		HashMap<String, JstClass> listInterface = parent.getInterfaces();
		for(JstClass superClass=parent.getSuperClass(); superClass != null; superClass=superClass.getSuperClass()){
			listInterface.putAll(superClass.getInterfaces());
		}
		if (listInterface.size() > 0) {
			Collection<JstClass> listIt = listInterface.values();
			JstTest curTest = null;
			for (JstClass anIt : listIt) {
				if (anIt != null) {
					curTest = anIt.getTest();
					if(curTest != null)
						mapTsuites.putAll(curTest.getTsuites());
				}
			}
		}
		return mapTsuites;
	}

	/**
	 * Returns a JstTestBloc which name matches or null if it is not find.<br>
	 * The name asked to be in full qualified form. For example :
	 * <code>org.example.project.JstTsuite.TS_connection</code> where JstTsuite
	 * is a sub-class of JstMain wich name is <code>TS_connection</code>
	 */
	public JstTestBloc getTestBloc(String name) {
		JstTestBloc testBloc = null;
		// by default all TestUnit & TestSuite name must
		// be in full qualified form with
		// only one exception which is when the JstTest has an unique namespace :
		// the same as the JstClass
		// if name is not complete then we make it
		if (name.indexOf(".") < 0) {
			String packName = getJstClassParent().getPackage();
			if (packName != null)
				packName = packName + ".";
			else
				packName = "";
			name = packName + getJstClassParent().getName() + "." + name;
		}
		// look for a TUnit
		testBloc = getTunits().get(name);
		if (testBloc == null) {
			// look for a TCase
			testBloc = getTcases().get(name);
			if (testBloc == null) {
				// look for a TSuite
				testBloc = getTsuites().get(name);
			}
		}
		return testBloc;
	}

	/**
	 * Saves the number of the first line of the TEST for error resolving
	 * purposes
	 */
	private String registerLine() {
		MessageFactory.debug("Search and register line number for the test", this);
		return element.getAttribute("line");
	}
	/**
	 * Returns the number of the line of the begin-ctest attached to the JstTest
	 */
	public String getLine() {
		return (String) getContent(LINE);
	}
	/**
	 * Returns the parent JstClass of this object
	 */
	public JstClass getJstClassParent() {
		return parent;
	}

	/**
	 * add an unit to the test
	 * @param tunitToAdd the unit to add
	 * @param key the long name of the tunit
	 */
	protected void addTunit(JstTunit tunitToAdd, String key){
		//updates the cache of the jsttest
		HashMap<String, JstTunit> tabTunits = getTunits();
		// The map from getTunits is the cached one, so put already updates the cache; the re-put
		// below also creates the entry when TUNITS was not yet loaded.
		tabTunits.put(key, tunitToAdd);
		testContent.put(TUNITS, tabTunits);
	}

}
