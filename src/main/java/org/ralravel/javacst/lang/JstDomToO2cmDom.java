package org.ralravel.javacst.lang;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.ralravel.javacst.DomBrowser;
import org.ralravel.javacst.MessageFactory;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * Base class of the objects built from a portion of the antlr ast that can
 * produce a part of the o2cm DOM document.
 */
public abstract class JstDomToO2cmDom {

	/**
	 * The root element of the portion of the antlr ast for this object
	 */
	Element element;

	/**
	 * The o2cm Document for the tree
	 */
	Document o2cmDOM;


	/**
	 * Get the root element of tree
	 */
	public Element getRootElement(){
		return element;
	}

	/**************************************************************************
	 * Methods for building the o2cm Document DOM
	 */

	/**
	 * Build the o2cm DOM Document element for the JstObject and all its children
	 * @return Document element
	 **/
	protected abstract Document o2cmSubTree();

	/**
	 * Initialize an empty o2cm DOM Document.
	 */
	protected void emptyO2cmDom() {
		// Replaces any document in progress. Nodes created earlier from the old document cannot be
		// appended to the new one.
		o2cmDOM = createDom();
	}

	/**
	 * Lets the element helpers be called before o2cmSubTree has prepared a document, or after it
	 * has handed its document off.
	 */
	private void checkO2cmDomNotNull() {
		if (o2cmDOM == null)
			emptyO2cmDom();
	}

	/**
	 * Create a new DOM document.
	 * @return Document
	 */
	protected Document createDom(){
		Document dom = null;
		DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance();

		try {
			DocumentBuilder domBuilder = domFactory.newDocumentBuilder();
			dom = domBuilder.newDocument();
		} catch (ParserConfigurationException e) {
			MessageFactory.warningMessage("Document Builder cannot be created", this);
		}
		// Null if the builder could not be created. Callers then fail on first use rather than
		// here.
		return dom;
	}


	/**
	 * initialyze the object.
	 */
	protected abstract void initialize() throws SemanticErrorException;


	/**
	 * Build a string that contain the name of an identificator described by an
	 * ast element.
	 *
	 * @param elem, the ast element
	 * @return the name of the identificator
	 */
	String buildIdent(Element elem) {
		String ret = "";

		/* If elem is an IDENT tag then return */
		if (elem.getTagName().equals("IDENT") || elem.getTagName().equals("STAR")) {
			ret = ret.concat(DomBrowser.getText(elem));
		}
		else if (elem.getTagName().equals("DOT")) {
			elem = DomBrowser.getFirstElementChild(elem);
			String id1 = buildIdent(elem);
			String id2 = buildIdent(DomBrowser.getNextElementSibling(elem));
			ret = ret.concat(id1  + "."  + id2 );

		} else {
			// Unexpected tags are embedded as a marker in the returned name rather than raising an
			// error.
			ret = ret.concat("[ERREUR unexpected Element : " + elem.getTagName() + "]");
		}

		return ret;
	}

	/**
	 * Build a string that contain the name of a type described by an ast element.
	 *
	 * @param elem, the ast element
	 * @return the name of the type
	 */
	String buildType(Element elem) {
		String ret = "";

		/* If elem is an IDENT tag then return */
		if (elem.getTagName().equals("TYPE"))
			ret = buildType(DomBrowser.getFirstElementChild(elem));
		else if (elem.getTagName().equals("IDENT") || elem.getTagName().startsWith("LITERAL_"))
			ret = ret.concat(DomBrowser.getText(elem));
		else if (elem.getTagName().equals("DOT")) {
			elem = DomBrowser.getFirstElementChild(elem);
			String id1 = buildType(elem);
			String id2 = buildType(DomBrowser.getNextElementSibling(elem));
			ret = ret.concat(id1  + "."  + id2 );
		}
		else if (elem.getTagName().equals("ARRAY_DECLARATOR")) {
			elem = DomBrowser.getFirstElementChild(elem);
			String type = buildType(elem);
			ret = ret.concat(type + "[]");
		} else {
			ret = ret.concat("[ERROR unexpected Element : " + elem.getTagName() + "]");
		}

		return ret;

	}

	/**
	 * Method importElement.
	 *
	 * Import an element of an anlr ast and returns the DOM element created
	 * in the o2cm DOM document
	 *
	 * @param toImport the element to import
	 * @return the o2cm element created
	 */
	Element importElementAs(Element toImport, String newName) {
		return importElementAs(toImport, newName, false);
	}

	/**
	 * Method importElement.
	 *
	 * Import an element of an anlr ast and returns the DOM element created
	 * in the o2cm DOM document. The name of the returned
	 * element is newName
	 *
	 * @param toImport the element to import
	 * @param newName is the name of the element of the final o2cm DOM document
	 *
	 * @return Element: the o2cm element created
	 */
	Element importElementAs(Element toImport, String newName, boolean deep) {
		
		checkO2cmDomNotNull();
		Element toReturn;
		if (newName != null && !newName.equals(""))
			toReturn = o2cmDOM.createElement(newName);
		else
			toReturn = o2cmDOM.createElement(toImport.getTagName());
		// A deep import copies the child nodes but not the attributes. A shallow import copies the
		// attributes but no children. Neither mode gives both.
		if (deep) {
			NodeList childs = toImport.getChildNodes();
			for (int i = 0; i < childs.getLength(); i++) {
				Node child = childs.item(i);
				toReturn.appendChild(o2cmDOM.importNode(child, true) );
			}
		}
		else {
			NamedNodeMap attributes = toImport.getAttributes();
			for (int i = 0; i < attributes.getLength(); i++) {
				Attr attribute = (Attr) attributes.item(i);
				toReturn.setAttribute(attribute.getName(), attribute.getValue());
			}
		}
		return toReturn;
	}

	/**
	 * Method newElement.
	 *
	 * Create a new o2cm element
	 *
	 * @param name is the name of the element of the final o2cm DOM document
	 *
	 * @return Element: the o2cm element created
	 */
	Element newElement(String name) {
		
		checkO2cmDomNotNull();
		return o2cmDOM.createElement(name);
	}

	/**
	 * Method newText.
	 *
	 * Create a new text node
	 *
	 * @param text is the text of the text node of the final o2cm DOM document
	 *
	 * @return Text: the text node created
	 */
	Text newText(String text) {
		checkO2cmDomNotNull();
		String textForNode;
		// Null text becomes an empty text node.
		if (text == null) textForNode = "";
		else textForNode = text;
		return o2cmDOM.createTextNode(textForNode);
	}

	/**
	 * Set the line number inside the Document
	 * @param value the new line number to set
	 */
	void setLine(String value){
		checkO2cmDomNotNull();

		// Needs a document element already appended. On a fresh empty document the root is null
		// and this throws.
		Element root = o2cmDOM.getDocumentElement();
		root.setAttribute("line", value);
	}

	/**
	 * The indentation is two spaces per depth level. Only element nodes are descended, so text and
	 * attribute nodes print as leaves.
	 */
	public String getXml(Node node, int depth){
		String ret="";

		for (int i = 0; i< depth; i++) ret += "  ";
			ret += node.getNodeName() + ":" + node.getNodeValue() + "\n";

		if(node instanceof Element){
			NodeList list = node.getChildNodes();
			for(int i = 0; i < list.getLength(); i++){
				ret += getXml(list.item(i), depth + 1);
			}
		}

		for (int i = 0; i< depth; i++) ret += "  ";
			ret += "/" + node.getNodeName() + "\n";

		return ret;
	}

}
