package org.ralravel.javacst.lang;

import java.util.HashMap;
import java.util.List;

import org.ralravel.javacst.DomBrowser;
import org.ralravel.javacst.MessageFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A test case: a test suite which may also own a tcreate, a preambule and a
 * postambule.
 */
public class JstTcase extends JstTsuite {

	/**
	 * Lazily filled cache for the tcreate, preambule, postambule and their line numbers, keyed by
	 * the constants below; an entry may hold null when the element is absent.
	 */
	private HashMap tcaseContent = new HashMap(3);

	// constants used for getContent method
	private final static int TCREATE = 6;

	/**
	 * Codes 6 to 10 are handled here; any other code falls through to the superclass getContent,
	 * so these values must not overlap the codes it handles.
	 */
	private final static int PREAMBULE = 7;

	private final static int POSTAMBULE = 8;

	private final static int PREAMB_FIRST_LINE_NUMBER = 9;

	private final static int POSTAMB_FIRST_LINE_NUMBER = 10;

	/**
	 * Constructor for JstTcase
	 */
	public JstTcase(JstTest jstParentObject, Element rootElement) {
		super(jstParentObject, rootElement);
	}

	/**
	 * hidden constructor
	 */
	private JstTcase() {
	}

	/**
	 * This method returns the xml sub-tree, as a <code>Document</code> object,
	 * for an o2cm document. Actually, this domi will be included in an other
	 * one !!
	 */
	protected Document o2cmSubTree() {

		MessageFactory.debugMessage(
				"Create an o2cm Document part for the test case " + getName(),
				this);

		// The superclass builds the suite part of the document, which must already contain the
		// "List" child that the inserts below are placed before.
		o2cmDOM = super.o2cmSubTree();
		Element rootTcase = o2cmDOM.getDocumentElement();

		// Add tcreate object if exists
		if (getTcreate() != null) {
			Node tcreateNode = o2cmDOM.importNode(getTcreate().o2cmSubTree()
					.getDocumentElement(), true);
			// Inserting before the first "List" child keeps the tcreate ahead of the list; if no
			// "List" child is found and null comes back, insertBefore appends at the end.
			rootTcase.insertBefore(tcreateNode, DomBrowser
					.getFirstElementChildByTagName(rootTcase, "List"));
		}

		// Add preambule object if exists
		if (getPreambule() != null) {
			Element preambNode = newElement("Preambule");
			// The line attribute is read from the PREAMB element; for a PREAMB without a line
			// attribute the DOM getAttribute gives an empty string, not null.
			preambNode.setAttribute("line", getPreambFirstLineNumber());
			Document codePreamb = ((JstCodeTest) getContent(PREAMBULE)).o2cmSubTree();
			Element codeNode = (Element) o2cmDOM.importNode(codePreamb
					.getDocumentElement(), true);
			preambNode.appendChild(codeNode);
			// Because each insert goes before the "List", the resulting order is tcreate,
			// preambule, postambule, then List.
			rootTcase.insertBefore(preambNode, DomBrowser
					.getFirstElementChildByTagName(rootTcase, "List"));
		}

		// Add postambule object if exists
		if (getPostambule() != null) {
			Element postambNode = newElement("Postambule");
			postambNode.setAttribute("line", getPostambFirstLineNumber());
			Document codePostamb = ((JstCodeTest) getContent(POSTAMBULE)).o2cmSubTree();
			Element codeNode = (Element) o2cmDOM.importNode(codePostamb
					.getDocumentElement(), true);
			postambNode.appendChild(codeNode);
			rootTcase.insertBefore(postambNode, DomBrowser
					.getFirstElementChildByTagName(rootTcase, "List"));
		}

		Document toReturn = o2cmDOM;
		// The shared o2cmDOM field is cleared so that the next call, on this or another bloc,
		// starts from a fresh document.
		o2cmDOM = null;
		return toReturn;
	}

	/**
	 * This method do a general syntaxic parse on the document and preparse it if
	 * necessary
	 * 
	 * @exception SemanticErrorException
	 *                this is raised if a semantic error is discoveried
	 */
	protected void initialize() throws SemanticErrorException {
		MessageFactory.debugMessage("Initialize JstTcase object", this);

		// Only duplicates are rejected here; a missing LIST, PREAMB or POSTAMB is accepted.
		List cur = null;
		// check presence of at most ONE LIST
		cur = DomBrowser.getElementChildsByTagName(element, "LIST");
		if (cur.size() > 1)
			throw new SemanticErrorException(
					"only one list is allowed in a Tcase");
		// check presence of at most ONE PREAMB
		cur = DomBrowser.getElementChildsByTagName(element, "PREAMB");
		if (cur.size() > 1)
			throw new SemanticErrorException(
					"only one preambule is allowed in a Tcase");
		// check presence of at most ONE POSTAMBULE
		cur = DomBrowser.getElementChildsByTagName(element, "POSTAMB");
		if (cur.size() > 1)
			throw new SemanticErrorException(
					"only one postambule is allowed in a Tcase");
	}

	// *** transforms functions ***

	/**
	 * Command-query method to retrieve JstTestBloc content
	 * 
	 * @param type
	 *            type of content to retrieve
	 */
	Object getContent(int type) {

		// A cached null still counts as present, so a missing element is searched for only once.
		if (!tcaseContent.containsKey(type)) {
			Object value = null;
			switch (type) {
			// tcreate search
			case TCREATE:
				value = registerTcreate();
				break;
			// preambule search
			case PREAMBULE:
				value = registerPreambule();
				break;

			case POSTAMBULE:
				value = registerPostambule();
				break;

			case PREAMB_FIRST_LINE_NUMBER:
				value = registerPreambFirstLineNumber();
				break;

			case POSTAMB_FIRST_LINE_NUMBER:
				value = registerPostambFirstLineNumber();
				break;

			default:
				// Unknown codes are delegated before the put below, so the superclass result is
				// never stored in this cache.
				return super.getContent(type);
			}// end switch
			tcaseContent.put(type, value);
		}
		return tcaseContent.get(type);
	}

	/**
	 * Returns the tcreate attached to this test bloc
	 */
	public JstTcreate getTcreate() {
		return (JstTcreate) getContent(TCREATE);
	}

	/**
	 * Register the creation of the test of the JstTestBloc
	 */
	private JstTcreate registerTcreate() {
		MessageFactory.debugMessage(
				"Search and register Tcreate for the test case " + getName(),
				this);
		JstTcreate ret = null;
		// trying to get first TCREATE child
		Element tcr = DomBrowser
				.getFirstElementChildByTagName(element, "TCREATE");
		if (tcr != null)
			ret = new JstTcreate(this, tcr);
		return ret;
	}

	/**
	 * Returns the preambule attached to the test case if any else returns null
	 */
	public JstCodeTest getPreambule() {
		return (JstCodeTest) getContent(PREAMBULE);
	}

	/**
	 * Register the preambule of the test case
	 */
	private JstCodeTest registerPreambule() {
		MessageFactory.debugMessage(
				"Search and register preambule for the test case " + getName(),
				this);
		JstCodeTest ret = null;
		Element pre = DomBrowser.getFirstElementChildByTagName(element,
				"PREAMB");
		if (pre != null) {
			// Only the first CODE_BLOC of the first PREAMB is used; if the PREAMB holds no
			// CODE_BLOC, a JstCodeTest is still built, with a null element.
			Element cdb = DomBrowser.getFirstElementChildByTagName(pre,
			"CODE_BLOC");
			ret = new JstCodeTest(this, cdb);
		}
		return ret;
	}

	/**
	 * Returns the postambule attached to the test case if any else returns null
	 */
	public JstCodeTest getPostambule() {
		return (JstCodeTest) getContent(POSTAMBULE);
	}

	/**
	 * Register the postambule of the test case
	 */
	private JstCodeTest registerPostambule() {
		MessageFactory.debugMessage(
				"Search and register postambule for the test case " + getName(),
				this);
		JstCodeTest ret = null;
		Element post = DomBrowser.getFirstElementChildByTagName(element,
				"POSTAMB");
		if (post != null) {
			// Same rule as the preambule: the first POSTAMB and its first CODE_BLOC, which may be
			// null.
			Element cdb = DomBrowser.getFirstElementChildByTagName(post,
			"CODE_BLOC");
			ret = new JstCodeTest(this, cdb);
		}
		return ret;
	}

	/**
	 * Register the preambule line number of the test case
	 */
	private String registerPreambFirstLineNumber() {
		MessageFactory.debugMessage(
				"Search and register preambule line number for the test case "
				+ getName(), this);
		String ret = null;
		Element pre = DomBrowser.getFirstElementChildByTagName(element,
				"PREAMB");
		// This stays null when there is no PREAMB, which is why o2cmSubTree only reads it inside
		// the getPreambule check.
		if (pre != null)
			ret = pre.getAttribute("line");
		return ret;
	}

	/**
	 * Returns the preambule line number attached to the test case if any else
	 * returns null
	 */
	public String getPreambFirstLineNumber() {
		return (String) getContent(PREAMB_FIRST_LINE_NUMBER);
	}

	/**
	 * Register the postambule line number of the test case
	 */
	private String registerPostambFirstLineNumber() {
		MessageFactory.debugMessage(
				"Search and register postambule line number for the test case "
				+ getName(), this);
		String ret = null;
		Element post = DomBrowser.getFirstElementChildByTagName(element,
				"POSTAMB");
		if (post != null)
			ret = post.getAttribute("line");
		return ret;
	}

	/**
	 * Returns the postambule line number attached to the test case if any else
	 * returns null
	 */
	public String getPostambFirstLineNumber() {
		return (String) getContent(POSTAMB_FIRST_LINE_NUMBER);
	}

	/**
	 * Returns the type of the TestBloc as a readable string
	 */
	public String getTypeAsString() {
		return "Test case";
	}

}
