/*
 * Models a test unit from its parsed DOM element and turns it into an o2cm Document. Each property
 * (mode, forecast, code block, code line number) is read from the element on first request and
 * cached by getContent, which hands the name, role, comment and line keys to the base class.
 * o2cmSubTree reuses the base tree for the identity and description parts, then adds the imported
 * code subtree and the mode and forecast attributes. Mode and forecast default to "valid" and
 * "pass" and switch only when the matching tag is found.
 */
package org.ralravel.javacst.lang;

import java.util.HashMap;

import org.ralravel.javacst.DomBrowser;
import org.ralravel.javacst.MessageFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class JstTunit extends JstTestBloc {
    public JstTunit(JstTest jstParentObject, Element rootElement) {
        super(jstParentObject);
        element = rootElement;
        MessageFactory.debugMessage("JstTunit object created", this);
    }

    /**
     * The parent is null here, so any call that goes through getOwnerTest has no owning test to
     * use.
     */
    private JstTunit() {
        super(null);
    }

    // no datas checking needed for TestUnit
    protected void initialize() {}

    /* -- content -------------------------------------------------------- */
    private HashMap tunitContent = new HashMap(3);
    private static final String MODE_DEFAULT = "valid";
    private static final String MODE_OTHER = "verif";
    private static final String FORECAST_DEFAULT = "pass";
    private static final String FORECAST_OTHER = "fail";
    /**
     * These keys share getContent with the base keys 0 to 3; a clash would make this switch answer
     * a base key, so the base value would never be read.
     */
    private static final int MODE = 4;
    private static final int FORECAST = 5;
    private static final int CODE_TEST = 6;
    private static final int CODE_FIRST_LINE_NUMBER = 7;
    // ne jamais donner la même valeur que dans l'interface

    Object getContent(int type) {
        // containsKey is used instead of a null check so that a null result, such as a missing
        // CODE_BLOC line, is cached and not searched for again.
        if (! tunitContent.containsKey(type)) {
            Object value = null;
            switch(type) {
                case MODE: value = registerMode(); break;
                case FORECAST: value = registerForecast(); break;
                case CODE_TEST: value = registerCode(); break;
                case CODE_FIRST_LINE_NUMBER: value = registerCodeFirstLineNumber(); break;
                // Base keys are returned without being put in tunitContent; they are cached only
                // in the base class map.
                default: return super.getContent(type);
            }
            tunitContent.put(type, value);
        }
        return tunitContent.get(type);
    }

    /* ---- getMode --------------------------------------------------- */
    public String getMode() {
        return (String)getContent(MODE);
    }
    private String registerMode() {
        MessageFactory.debugMessage("Search and register Mode for the test unit "
                + getName(), this);
        String modeText = MODE_DEFAULT;
        Element option = DomBrowser.getFirstElementChildByTagName(element,
               "TUNIT_OPTION");
        // The mode becomes "verif" only when the first TUNIT_OPTION child holds a VERIF_TAG; with
        // no such tag it stays "valid".
        Element verifElt = DomBrowser.getFirstElementChildByTagName(option,
               "VERIF_TAG");
        if (verifElt != null) modeText = MODE_OTHER;
        return modeText;
    }


    /* ---- forecast --------------------------------------------- */
    public String getForecast() {
        return (String)getContent(FORECAST);
    }
    private String registerForecast() {
        MessageFactory.debugMessage("Search and register forecast for the test unit "
                + getName(), this);
        String forecastText = FORECAST_DEFAULT;
        Element option = DomBrowser.getFirstElementChildByTagName(element,
                       "TUNIT_OPTION");
        // Same search as the mode, using FAIL_TAG: its presence turns the forecast from "pass" to
        // "fail".
        Element failElt = DomBrowser.getFirstElementChildByTagName(option,
               "FAIL_TAG");
        if (failElt != null) forecastText = FORECAST_OTHER;
        return forecastText;
    }

    /* ---- code test ---------------------------------------------- */
    public JstCodeTest getCode() {
        return (JstCodeTest) getContent(CODE_TEST);
    }
    private JstCodeTest registerCode() {
        MessageFactory.debugMessage("Search and register code for the test unit "
                            + getName(), this);
        Element code_test = DomBrowser.getFirstElementChildByTagName(element, "CODE_BLOC");
        // A new JstCodeTest is built and cached whether or not a CODE_BLOC was found, so code_test
        // may be null here.
        return(new JstCodeTest(this, code_test));
    }

    /* ---- code first line number ---------------------------------- */
    public String getCodeFirstLineNumber() {
        return (String)getContent(CODE_FIRST_LINE_NUMBER);
    }
    private String registerCodeFirstLineNumber() {
        MessageFactory.debugMessage("Search and register line number of the code for the test unit "
                            + getName(), this);
        String ret = null;
        Element code_test = DomBrowser.getFirstElementChildByTagName(element, "CODE_BLOC");
        // With no CODE_BLOC the result stays null; a CODE_BLOC without a line attribute gives the
        // empty string, as DOM getAttribute does.
        if (code_test != null) ret = code_test.getAttribute("line");
        return ret;
    }

    /* ----- isFail --------------------------------------------- */
    /**
     * Return true if the forecast of this test was modified
     **/
    public boolean isFail() {
        return getForecast().equals(FORECAST_OTHER);
    }

    /* ----- isVerif --------------------------------------------- */
    /**
     * Return true if the mode of this test was modified
     **/
    public boolean isVerif() {
        return getMode().equals(MODE_OTHER);
    }

    /* ---- public methods --------------------------------------------- */
    /**
     * Construction of the DOM (o2cm DTD) corresponding to the TestBloc<br><br>
     * The DOM construction use the supercall of this abstract method
     * @see JstTestBloc#o2cmSubTree()
     **/
    protected Document o2cmSubTree() {
        MessageFactory.debugMessage("Create an o2cm Document part for the test unit "
                + getName(), this);
        // The base call rebuilds o2cmDOM with the TestUnit root, Ident and Description, so it must
        // run before the root is fetched.
        super.o2cmSubTree();
        Element rootTunit = o2cmDOM.getDocumentElement();
        if (getCode() != null) {
            Element docElement = getCode().o2cmSubTree().getDocumentElement();
            // The code subtree belongs to its own Document, and DOM refuses to append a node from
            // another document, so it is deep-copied in with importNode first.
            Element codeNode = (Element)o2cmDOM.importNode(docElement, true);
            rootTunit.appendChild(codeNode);
        }
        rootTunit.setAttribute("mode", getMode());
        rootTunit.setAttribute("forecast", getForecast());
        Document toReturn = o2cmDOM;
        // cleaning to prevent from a false second call of this method
        o2cmDOM = null;
        return toReturn;
    }


    /**
     * Return the string "Test unit"
     * @see JstTestBloc#getTypeAsString()
     **/
    public String getTypeAsString() {
        return "Test unit";
    }
}
