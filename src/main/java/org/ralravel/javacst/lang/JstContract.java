package org.ralravel.javacst.lang;

import java.util.HashMap;

import org.ralravel.javacst.DomBrowser;
import org.ralravel.javacst.MessageFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Java entity corresponding to a contract (precondition, postcondition or
 * invariant) of the analysed source.
 */
public class JstContract extends JstDomToO2cmDom {
	/**
	 * The short for the description of a Precondition
	 */
	public static final short PRECONDITION = 1;

	/**
	 * Standard name for a Precondition
	 */
	private static final String STPRECONDITION = "Precondition";

	/**
	 * The short for the description of a Postcondition
	 */
	public static final short POSTCONDITION = 2;

	/**
	  * Standard name for a Postcondition
	  */
	private static final String STPOSTCONDITION = "Postcondition";

	/**
	 * The short for the description of an Invariant
	 */
	public static final short INVARIANT = 3;

	/**
	 * Standard name for an Invariant
	 */
	private static final String STINVARIANT = "Invariant";

	/**
	 * The object declaring the contract (a method or a class)
	 */
	private JstDomToO2cmDom parent;

	/**
	 * Flags to identify various contract content
	 */
	final static int TYPE = 1;
	final static int CODE = 2;
	final static int COMMENT = 3;
	final static int LINE = 4;

	/**
	 * A Hastable to maintain already accessed contract content.
	 */
	private HashMap contractContent = new HashMap(4);

	Object getContent (int contentType) {
		Integer type = contentType;

		// Each value is computed once and cached, including a null result, because the key is
		// stored whatever the register method returns. An unknown content type caches null.
		if (!contractContent.containsKey(type)) {
			Object value = null;

			switch (contentType) {
				case TYPE:
					value = registerType();
					break;
				case CODE:
					value = registerCode();
					break;
				case COMMENT:
					value = registerComment();
					break;
				case LINE:
					value = registerLine();
					break;
				default:
					break;
			}

			// Storing null still records the key, so a missing child element is not searched for
			// again on later calls.
			contractContent.put(type, value);
		}

		return contractContent.get(type);
	}

	protected Document o2cmSubTree() {
			MessageFactory.debugMessage("Create o2cm Document part for a contract", this);

			// Starts a fresh document on each call. The finished document is handed to the caller
			// and the field is reset to null, so the next call cannot append to a returned tree.
			emptyO2cmDom();

			Element result;
			Document codePart;
			result = newElement("Assertion");

			result.setAttribute ("line", getLine() );

			// The code subtree is built in its own document and must be imported before it can be
			// appended here. Appending a node owned by another document raises a DOM error.
			codePart = getCode().o2cmSubTree();

			result.appendChild (o2cmDOM.importNode( codePart.getDocumentElement(), true ));
			// The assertion id is the text of the contract's single-line comment.
			result.setAttribute ("assid", getComment() );

			o2cmDOM.appendChild(result);

			Document toReturn = o2cmDOM;
			// Gives up ownership of the built document. Helper calls made after this point create
			// a new empty document through checkO2cmDomNotNull.
			o2cmDOM = null;

			return toReturn;
		}

	protected void initialize() throws SemanticErrorException {
		MessageFactory.debugMessage("Initialize JstContract object", this);

		/* initialize the element of the contract (deep first algorithm visit) */
		getCode().initialize();
	}

	private JstContract() {
	}

	public JstContract(JstDomToO2cmDom jstParentObject, Element rootElement) {
		parent = jstParentObject;
		element = rootElement;
	}

	public JstDomToO2cmDom getParent() {
		return parent;
	}

	/**
	 * Invariants hang directly off a class, while pre and postconditions reach the class through
	 * their method. The cast fails if an invariant's parent is not a JstClass.
	 */
	public JstClass getDeclaringClass() {
		JstClass toReturn = null;
		if(getType() == INVARIANT)
			toReturn = (JstClass) getParent();
		else
			toReturn = getDeclaringMethod().getDeclaringClass();
		return toReturn;
	}

	public JstMethod getDeclaringMethod() {
		JstMethod toReturn = null;
		// Returns null for invariants and for unrecognised tags.
		if(getType() == POSTCONDITION || getType() == PRECONDITION)
			toReturn = (JstMethod) getParent();
		return toReturn;
	}

	/**
	 * Method getLine.
	 *
	 * Get the number of the line of the contract in the original file
	 * @return the line number
	 */
	public String getLine(){
		return (String) getContent(LINE);
	}

	private String registerLine(){
		return element.getAttribute("line");
	}

	/**
	 *
	 * Method getType.
	 * Description: Get the type of the contrast
	 * @return short: the type of the contract
	 */
	public short getType() {
		return ((Short) getContent(TYPE)).shortValue();
	}

	/**
	 *
	 * Method getTypeAsString.
	 * @return String: the string that represents the type
	 */
	public String getTypeAsString() {
		// Unrecognised contract types give an empty string.
		String ret = "";

		if (getType() == PRECONDITION)
			ret = STPRECONDITION;
		else if (getType() == POSTCONDITION)
			ret = STPOSTCONDITION;
		else if (getType() == INVARIANT)
			ret = STINVARIANT;

		return ret;
	}


	private Short registerType(){
		MessageFactory.debugMessage("Search and register the type of the contract", this);

		// Stays 0 when the tag is not REQUIRE, ENSURE or INVARIANT. So 0 means an unknown contract
		// type.
		short type = 0;
		String strType = element.getTagName();

		if ( strType.equals("REQUIRE") )
			type = PRECONDITION;
		else if ( strType.equals("ENSURE") )
			type = POSTCONDITION;
		else if ( strType.equals("INVARIANT") )
			type = INVARIANT;

		return type;
	}

	/**
	 *
	 * Method getCode.
	 * Description: Get the code of the contrast
	 * @return JstCodeContract: the main code of the contract
	 */
	public JstCodeContract getCode() {
		return (JstCodeContract) getContent(CODE);
	}

	private JstCode registerCode() {
		MessageFactory.debugMessage("Search and register the code of the contract", this);

		JstCodeContract code = null;

		code =
			new JstCodeContract(
				this,
				DomBrowser.getFirstElementChildByTagName(element, "EXPR"));

		return code;
	}

	/**
	 * Method getComment.
	 * Get the comment that is relative to the contract
	 * @return the comment text
	 */
	public String getComment(){
		return (String) getContent(COMMENT);
	}

	private String registerComment() {
		MessageFactory.debugMessage("Search and register the comment of the contract", this);

		Element commentElem = DomBrowser.getFirstElementChildByTagName(element, "SL_COMMENT");
		// The SL_COMMENT child may be absent; what getText does with null decides the result.
		return DomBrowser.getText(commentElem);
	}
}
