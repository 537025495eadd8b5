package org.ralravel.javacst.lang;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Vector;

import org.ralravel.javacst.DomBrowser;
import org.ralravel.javacst.MessageFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class JstTsuite extends JstTestBloc {
    public JstTsuite(JstTest jstParentObject, Element rootElement) {
        super(jstParentObject);
        element = rootElement;
    }

    JstTsuite() {
        super(null);
    }

    // no datas checking needed for suites
    protected void initialize() throws SemanticErrorException {}

    /* -- content -------------------------------------------------------- */
    private HashMap tsuiteContent = new HashMap(2);
    /**
     * Keys 4 and 5 sit above the base keys 0 to 3, so lookups that fall through to the base class
     * stay distinct.
     */
    private static final int LIST = 4;
    private static final int LIST_LINE = 5;
    // ne jamais donner la même valeur que dans l'interface

    Object getContent(int type) {
        if (! tsuiteContent.containsKey(type)) {
            Object value = null;
            switch(type) {
                case LIST: value = registerList(); break;
                case LIST_LINE: value = registerListLine(); break;
                // Keys that suites do not own are passed to the base class without being stored
                // here. The base class caches them itself.
                default: return super.getContent(type);
            }
            tsuiteContent.put(type, value);
        }
        return tsuiteContent.get(type);
    }


    /* ---- list ------------------------------------------------- */
    /**
     * Return the list of the JstTestBlocs of this testBloc<br>
     * (registered in the module, or inherited from the extended classes) **/
    public List getList() {
        // The Vector follows the order of the LIST in the source.
        return new Vector(((HashMap)getContent(LIST)).keySet());
    }
    private HashMap registerList() {
        MessageFactory.debugMessage("Search and register the list for the test "
                + getName(), this);
        HashMap ret = new LinkedHashMap();
        Element list = DomBrowser.getFirstElementChildByTagName(element,
                        "LIST");
        Iterator itElt = DomBrowser.getElementChilds(list).iterator();
        while (itElt.hasNext()) {
            try {
                Element curRef = (Element) itElt.next();
                JstTestBloc cur = getTestBloc(curRef);
                // Entries are keyed by the referenced bloc, so a bloc listed twice gives one entry
                // holding the later line.
                ret.put(cur, curRef.getAttribute("line"));
            } catch (SemanticErrorException e) {
                // A semantic error only drops that reference with a warning. Any other failure
                // prints its message and ends the process with status 1.
                MessageFactory.warningMessage(e.getMessage(), this);
            } catch (Exception e) {
                System.err.println(e.getMessage());
                System.exit(1);
            }
        }
        return ret;
    }

    /**
     * Return the line number of a test ref in this list
     **/
    public String getLineOfRef(JstTestBloc ref) {
        return (String) ((HashMap)getContent(LIST)).get(ref);
    }

    /* -- list line ------------------------------------------------ */
    /**
     * Return the LIST line if it exists<br>
     * Else (eg in an interface) return an empty string
     **/
    public String getListLine() {
        return (String)getContent(LIST_LINE);
    }
    private String registerListLine() {
        String ret = "";
        Element listElt = DomBrowser.getFirstElementChildByTagName(element,
               "LIST");
        // An absent LIST gives "". Under DOM getAttribute, a LIST with no line attribute also
        // gives "".
        if (listElt != null) ret = listElt.getAttribute("line");
        return ret;
    }

    /* ---- public methods --------------------------------------------- */
    /**
     * Construction of the DOM (o2cm DTD) corresponding to the TestBloc<br><br>
     * The DOM construction use the supercall of this abstract method
     * @see JstTestBloc#o2cmSubTree()
     **/
    protected Document o2cmSubTree() {
        // Test cases share this method, so the suite message is skipped for them.
        if (! (this instanceof JstTcase))
          MessageFactory.debugMessage("Create o2cm Document part for the Test suite "
                  + getName(), this);
        super.o2cmSubTree();
        Element rootTsuite = o2cmDOM.getDocumentElement();
        Element list = newElement("List");
        list.setAttribute("line", getListLine());

        Iterator itList = getList().iterator();
        while (itList.hasNext()) {
            JstTestBloc cur = (JstTestBloc) itList.next();
            String curName = "";
            Element curTBloc = null;
            curName += cur.getOwnerTest().getJstClassParent().getCompleteName();
            curName += "." + cur.getName();
            // JstTcase is tested before JstTsuite because a test case is also a suite. A bloc of
            // none of the three kinds is left out of the List.
            if (cur instanceof JstTcase) {
                curTBloc = newElement("TCaseRef");
                list.appendChild(curTBloc);
            } else if (cur instanceof JstTunit) {
                curTBloc = newElement("TUnitRef");
                list.appendChild(curTBloc);
            } else if (cur instanceof JstTsuite) {
                curTBloc = newElement("TSuiteRef");
                list.appendChild(curTBloc);
            }
            if (curTBloc != null) {
                curTBloc.setAttribute("item", curName);
                curTBloc.setAttribute("line", getLineOfRef(cur));
            }
        }
        rootTsuite.appendChild(list);
        Document toReturn = o2cmDOM;
        // cleaning to prevent from a false second call of this method
        o2cmDOM = null;
        return toReturn;
    }

    /**
     * Return the string "Test suite"
     * @see JstTestBloc#getTypeAsString()
     **/
    public String getTypeAsString() {
        return "Test suite";
    }

    /**
     * Return the JstTestBloc referenced by an IDENT element, searched in the
     * local class, then in the super classes, then in the interfaces
     **/
    private JstTestBloc getTestBloc(Element id) throws SemanticErrorException {
        JstTestBloc testBlocLocal = null;
        JstTestBloc testBloc = null;
        if (id.getTagName().equals("IDENT")) {
/* ************* je commence par voir si la ref désigne  *************/
/* ************* un test existant en local  **************************/
            testBloc = testBlocLocal = getOwnerTest().getTestBloc(DomBrowser.getText(id));

/* ************** s'il n'y a rien en local, je branche la verif	***/
// je met en place une hashMap avec les interfaces et je descend les
// parents
            HashMap interfaces = getOwnerTest().getJstClassParent().getInterfaces();
            // The search order is the local test, then superclasses nearest first, then every
            // interface gathered along the chain. The first match wins, and a local match skips
            // both loops.
            JstClass mother = getOwnerTest().getJstClassParent().getSuperClass();
            while (mother != null && testBloc == null)
            {
                // Each visited ancestor's interfaces are added so the later search covers
                // inherited ones. They are visited in HashMap order.
                interfaces.putAll(mother.getInterfaces());
                // An ancestor without a test section is passed over.
                if (mother.getTest() != null)
                    testBloc = mother.getTest().getTestBloc(DomBrowser.getText(id));
                mother = mother.getSuperClass();
            }
            // ensuite je regarde les interfaces
            Iterator values = interfaces.values().iterator();
            JstClass inter;
            while (values.hasNext() && testBloc == null)
            {
                inter = (JstClass)values.next();
                // An interface without source (null) or without a test section is passed over.
                if (inter != null && inter.getTest() != null)
                    testBloc = inter.getTest().getTestBloc(DomBrowser.getText(id));
            }
            // A unit found only through a superclass or an interface is refused, because units can
            // be used only from their own class's test.
            if ((testBlocLocal == null) && (testBloc instanceof JstTunit))
                throw new SemanticErrorException("["
                             + getOwnerTest().getJstClassParent().getCompleteName() + " in " + getName()
                             + "]\n   the test block " + buildIdent(id)
                             + " is a Tunit and can't be used out"
                             + " of its local class");
            if (testBloc == null)
                throw new SemanticErrorException("["
                             + getOwnerTest().getJstClassParent().getCompleteName() + " in " + getName()
                             + "]\n   the test block " + buildIdent(id)
                             + " doesn't exist");
        } else {
            throw new SemanticErrorException("["
                    		 + getOwnerTest().getJstClassParent().getCompleteName() + " in " + getName()
                             + "]\n   illegal syntax for test block "
                             + buildIdent(id));
        }
        // A case may reference only units and a suite only cases. These checks run after
        // resolution, so the message names the kind actually found.
        if (this instanceof JstTcase) {
            if (testBloc instanceof JstTcase)
                throw new SemanticErrorException("["
                             + getOwnerTest().getJstClassParent().getCompleteName() + " in " + getName()
                             + "]\n   the test block " + buildIdent(id)
                             + " is a test case and can not be added to another test case");
            if (testBloc instanceof JstTsuite)
                throw new SemanticErrorException("["
                             + getOwnerTest().getJstClassParent().getCompleteName() + " in " + getName()
                             + "]\n   the test block " + buildIdent(id)
                             + " is a test suite and can not be added to a test case");
        }
        else if (this instanceof JstTsuite) {
            if (testBloc instanceof JstTunit)
                throw new SemanticErrorException("["
                             + getOwnerTest().getJstClassParent().getCompleteName() + " in " + getName()
                             + "]\n   the test block " + buildIdent(id)
                             + " is a test unit and can not be added directly to a test suite");
            // A suite accepts only test cases. The empty branch lets a case through, and anything
            // else that passed the unit check above is rejected as a suite.
            if (testBloc instanceof JstTcase) ;
            else throw new SemanticErrorException("["
                             + getOwnerTest().getJstClassParent().getCompleteName() + " in " + getName()
                             + "]\n   the test block " + buildIdent(id)
                             + " is a test suite and can not be added to another test suite");
        }
        return testBloc;
    }
}
