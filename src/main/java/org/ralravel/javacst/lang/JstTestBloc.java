package org.ralravel.javacst.lang;

import java.util.HashMap;

import org.ralravel.javacst.DomBrowser;
import org.ralravel.javacst.MessageFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Common abstraction for testBlocs (JstTunit, JstTcase, JstTsuite).
 **/
public abstract class JstTestBloc extends JstDomToO2cmDom {
    private JstTest parent = null;

    /**
     * Keys 0 to 3 belong to this class. Subclasses use 4 and up in their own maps and pass other
     * keys here, so a subclass key equal to one of these would hide it.
     */
    static final int NAME = 0;
    static final int ROLE = 1;
    static final int COMMENT = 2;
    static final int LINE = 3;
    // ne jamais donner la même valeur à NAME et COMMENT

    private HashMap testBlocContent = new HashMap(4);

    JstTestBloc(JstTest _parent) {
        parent = _parent;
    }

    Object getContent(int type) {
        // Each field is computed once per object. containsKey is used rather than a null test, so
        // a null result such as a missing COMMENT is cached too and not searched again.
        if (! testBlocContent.containsKey(type)) {
            Object value = null;
            switch(type) {
                case NAME: value = registerName(); break;
                case ROLE: value = registerRole(); break;
                case COMMENT: value = registerComment(); break;
                case LINE: value = registerLine(); break;
            }
            testBlocContent.put(type, value);
        }
        return testBlocContent.get(type);
    }


    /* -- name ----------------------------------------------------------- */
    public String getName() {
        return (String)getContent(NAME);
    }
    public String getLongName() {
        String packName = parent.getJstClassParent().getPackage();
        // With package "a.b", class "C" and bloc "t1" this gives "a.b.C.t1". A null package gives
        // "C.t1".
        if (packName != null) packName += ".";
               else packName = "";
        return packName + parent.getJstClassParent().getName() + "." +
               (String)getContent(NAME);
    }
    private String registerName() {
        MessageFactory.debugMessage("Search and register name of a test bloc ",
                this);
        Element name = DomBrowser.getFirstElementChildByTagName(element,
        "IDENT");
        return DomBrowser.getText(name);
    }

    /* ---- role ------------------------------------------------- */
    public String getRole() {
        return (String)getContent(ROLE);
    }
    private String registerRole() {
        MessageFactory.debugMessage("Search and register role for the test bloc "
                + getName(), this);
        Element role = DomBrowser.getFirstElementChildByTagName(element,
        "ROLE");
        return DomBrowser.getText(role);
    }

    /* ---- comment ---------------------------------------------- */
    public String getComment() {
        return (String)getContent(COMMENT);
    }
    private String registerComment() {
        MessageFactory.debugMessage("Search and register comment for the test bloc "
               + getName(), this);
        String ret = null;
        Element comment = DomBrowser.getFirstElementChildByTagName(element,
        "COMMENT");
        if (comment != null) ret = DomBrowser.getText(comment);
        return ret;
    }

    /* ---- line ------------------------------------------------- */
    public String getLine() {
        return (String)getContent(LINE);
    }
    private String registerLine() {
        MessageFactory.debugMessage("Search and register line number for the test bloc "
                + getName(), this);
       return element.getAttribute("line");
    }

    /**
     * Return the JST object (correspond to a JAVACST file), where this test
     * bloc was defined
     **/
    public JstTest getOwnerTest() {
        return parent;
    }


    /**
     * Construction of the DOM (o2cm DTD) corresponding to this TestBloc.<br>
     * This DOM tree has two features:<br>
     * - the root element is the JstTestBloc element (ie TestUnit TestCase or
     *    TestSuite depend on the current class).<br>
     * - the line numbers of the currents testblocs in the .java files are
     *   indicated (not like o2cm containing the line numbers in .Tcase .Tsuite
     *   and .Tuni files.
     * So, this method is call only for constructing recursiveley a dom tree.
     * To construct a dom tree for an .Tcase .Tsuite or .Tunit file use
     * o2cmDom()
     * @see #o2cmDom()
     * Note : the Document is not store in the object this method MUST be call
     * only by this object's subclasse
     **/
    protected Document o2cmSubTree() {
        // todo : remonter exception s'il y ena une
        // on risque de se retrouver avec un o2cmDOM ni null ni correct
        // si ca se passe mal ???
        emptyO2cmDom();
        // JstTcase is tested before JstTsuite because a test case is also a JstTsuite instance.
        if (this instanceof JstTcase) o2cmDOM.appendChild(newElement("TestCase"));
             else if (this instanceof JstTsuite) o2cmDOM.appendChild(newElement("TestSuite"));
                   else if (this instanceof JstTunit) o2cmDOM.appendChild(newElement("TestUnit"));
        Element rootTestBloc = o2cmDOM.getDocumentElement();
        String id = getOwnerTest().getJstClassParent().getCompleteName();
        id += "."  + getName();
        // The root id has a "test." prefix that the Ident id lacks, e.g. "test.a.b.C.t1" against
        // "a.b.C.t1".
        rootTestBloc.setAttribute("id", "test." + id);

        Element identElement = o2cmDOM.createElement("Ident");
        identElement.setAttribute("name", getName());
        identElement.setAttribute("role", getRole());
        identElement.setAttribute("id", id);
        rootTestBloc.appendChild(identElement);

        Element descriptionElement = o2cmDOM.createElement("Description");
        // The Description line is the bloc line plus one, e.g. "12" gives "13". An absent line
        // attribute yields "", and parsing that throws NumberFormatException.
        descriptionElement.setAttribute("line", String.valueOf(
                                        Integer.parseInt(getLine()) + 1));
        Element paraElt = newElement("Para");
        Node descriptionValue = newText(getComment());
        paraElt.appendChild(descriptionValue);
        descriptionElement.appendChild(paraElt);
        rootTestBloc.appendChild(descriptionElement);
        setLine(getLine());
        return o2cmDOM;
    }


    /**
     * Return a string describing the type of the testBloc
     **/
    public  abstract String getTypeAsString();
}
