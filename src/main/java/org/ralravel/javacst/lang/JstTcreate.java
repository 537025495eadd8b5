package org.ralravel.javacst.lang;

import java.util.HashMap;

import org.ralravel.javacst.DomBrowser;
import org.ralravel.javacst.MessageFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The creation expression of a test.
 */
public class JstTcreate extends JstDomToO2cmDom {

  /**
   * The parent JstDomToO2cmDom of this object
   */
  private JstDomToO2cmDom parent;

  /**
   * Cache for the creation code and the line attribute; a null code is cached like any other
   * value.
   */
  private HashMap tcreateContent = new HashMap(1);

  // constants used for getContent method
  private final static int CODE = 0;
  private final static int LINE = 1;

  /**
   * Unique constructor for JstTcreate
   */
  public JstTcreate(JstDomToO2cmDom jstParentObject, Element rootElement) {
    //set the parent & the Element
    parent = jstParentObject;
    element = rootElement;
    MessageFactory.debugMessage("JstTcreate object created", this);
  }

  /**
   * hidden constructor
   */
  private JstTcreate() {}

 /**
  * This method returns the xml sub-tree, as a <code>Document</code>  object,
  * for an o2cm document. Actually, this domi will be included in an other
  * one !!
  */
protected Document o2cmSubTree() { 
	MessageFactory.debugMessage("Create an o2cm Document part for the Tcreate", this);
	
	//initialiaze the o2cm document
	emptyO2cmDom();
	// The root "TestCreate" must exist before the code is imported, since getDocumentElement is
	// read right after.
	o2cmDOM.appendChild(newElement("TestCreate"));
	Element rootTcreate = o2cmDOM.getDocumentElement();
	
	//echoes code
	if ((getCode()) != null) {
		// The code's own document is imported deeply because DOM nodes cannot be appended across
		// documents.
		Node codeNode = o2cmDOM.importNode(getCode().o2cmSubTree().getDocumentElement(),true);
		rootTcreate.appendChild(codeNode);
	}
	//echoes line number
	setLine(getLine());
	
	//return the o2cm sub document
	Document toReturn = o2cmDOM;
	// Clearing the shared field lets the caller import the returned document while the next
	// sub-tree builds its own.
	o2cmDOM = null;
	return toReturn;
}


  /**
    * Nothing to check for a Tcreate
    */
  protected void initialize() { }

  // *** transforms functions ***
	/**
	 * Command-query method to retrieve JstTcreate content
	 * @param type type of content to retrieve
	 */
	private Object getContent(int type) {

		if (!tcreateContent.containsKey(type)) {
			Object value = null;
			switch (type) {
			// code attached to object
			case CODE :
				value = registerCode();
				break;

			case LINE :
				value = registerLine();
				break;

			default :

				// Unknown codes are cached as null, so getContent returns null for them rather
				// than failing.
				break;
			}// end switch
			tcreateContent.put(type, value);
		}
		return tcreateContent.get(type);
	}
	/**
	 * Returns the creation code attached to the JstTcreate
	 */
	public JstCode getCode() {
		return (JstCode) getContent(CODE);
	}
	/**
	 * Register the creation code (first EXPR child) of the JstTcreate
	 */
	private JstCode registerCode() {
		MessageFactory.debugMessage("Search and register code  for Tcreate object", this);
		JstCode ret = null;
		Element ct = DomBrowser.getFirstElementChildByTagName(element, "EXPR");
		if (ct != null)
			ret = new JstCode(this, ct);
		return ret;
	}
	/**
	 * Returns the number of the line of the begin-ctest attached to the JstTcreate
	 */
	public String getLine() {
		return (String) getContent(LINE);
	}
	/**
	 * Register the number of the line of the begin-creation over the test of the 
	 * JstTcreate
	 */
	private String registerLine() {
		// The attribute is not checked: a TCREATE without "line" yields an empty string.
		return element.getAttribute("line");
	}
  /**
   * returns the parent of this object
   */
  public  JstDomToO2cmDom getOwnerTest() {
    return parent;
  }
}
