package org.ralravel.javacst.lang;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.ralravel.javacst.DomBrowser;
import org.ralravel.javacst.MessageFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A method (METHOD_DEF) or a constructor (CTOR_DEF) of a class, with its pre- and
 * postconditions. Two methods are equal when they have the same name and parameter types.
 */
public class JstMethod extends JstMember {

	/** name and parameter types of a key object made by getMethodIdentifier */
	private String idName;
	/**
	 * Set directly for a key object; for a parsed method built on first use from the source.
	 */
	private String[] parameters;

	/** the contracts of the method comment, in source order */
	private List<JstContract> contracts;

	public JstMethod(JstClass jstParentObject, Element rootElement) {
		parent = jstParentObject;
		element = rootElement;
	}

	/**
	 * A key object has no element; only its name and parameter types are set.
	 */
	private JstMethod(String name, String[] parametersTypes) {
		idName = name;
		parameters = parametersTypes;
	}

	/**
	 * @return a key object equal to the method of that name and parameter types (see
	 * JstClass.searchMethod)
	 */
	public static JstMethod getMethodIdentifier(String name, String[] parametersTypes) {
		// A null array becomes empty, so the key equals a method without parameters.
		return new JstMethod(name, parametersTypes == null ? new String[0] : parametersTypes);
	}

	public String getName() {
		return (idName != null) ? idName : super.getName();
	}

	/** @return true for a constructor */
	private boolean isConstructor() {
		return element != null && element.getTagName().equals("CTOR_DEF");
	}

	/** @return the parameter types as written in the source */
	public String[] getParametersArray() {
		// The types are kept as written, so "String" and "java.lang.String" are different
		// parameters for equals.
		if (parameters == null) {
			List<Element> defs = parameterDefs();
			parameters = new String[defs.size()];
			for (int i = 0; i < parameters.length; i++)
				parameters[i] = buildType(DomBrowser.getFirstElementChildByTagName(defs.get(i), "TYPE"));
		}
		return parameters;
	}

	/** @return the PARAMETER_DEF elements */
	private List<Element> parameterDefs() {
		return DomBrowser.getElementChildsByTagName(
			DomBrowser.getFirstElementChildByTagName(element, "PARAMETERS"), "PARAMETER_DEF");
	}

	/** @return the parameter names */
	private String[] getParametersNames() {
		List<Element> defs = parameterDefs();
		String[] names = new String[defs.size()];
		for (int i = 0; i < names.length; i++)
			names[i] = DomBrowser.getText(DomBrowser.getFirstElementChildByTagName(defs.get(i), "IDENT"));
		return names;
	}

	/** @return the exceptions of the throws clause (short names resolved) */
	private String[] getExceptions() {
		Element throwsElem = DomBrowser.getFirstElementChildByTagName(element, "LITERAL_throws");
		if (throwsElem == null)
			return new String[0];
		List<Element> names = DomBrowser.getElementChilds(throwsElem);
		String[] exceptions = new String[names.size()];
		for (int i = 0; i < exceptions.length; i++) {
			exceptions[i] = buildIdent(names.get(i));
			// Qualified names are kept; simple names are resolved against the declaring class's
			// file.
			if (exceptions[i].indexOf('.') < 0)
				exceptions[i] = JstClassManager.getHandle().getLongName(exceptions[i],
					getDeclaringClass().getFile());
		}
		return exceptions;
	}

	/** @return every contract of the method comment, whatever its kind */
	private List<JstContract> getContracts() {
		// Built once; later calls return the same list and the same JstContract objects.
		if (contracts == null) {
			contracts = new ArrayList<JstContract>();
			Element contractsElem = DomBrowser.getFirstElementChildByTagName(element, "CONTRACTS");
			if (contractsElem != null)
				for (Element c : DomBrowser.getElementChilds(contractsElem))
					contracts.add(new JstContract(this, c));
		}
		return contracts;
	}

	/** @return the @require contracts */
	private List<JstContract> getPreconditions() {
		return getContractsOfType(JstContract.PRECONDITION);
	}

	/** @return the @ensure contracts */
	private List<JstContract> getPostconditions() {
		return getContractsOfType(JstContract.POSTCONDITION);
	}

	private List<JstContract> getContractsOfType(short type) {
		List<JstContract> ret = new ArrayList<JstContract>();
		for (JstContract c : getContracts())
			if (c.getType() == type)
				ret.add(c);
		return ret;
	}

	/** @return the explicit this(...)/super(...) call opening a constructor body, or null */
	private Element getCtorCallElement() {
		Element body = DomBrowser.getFirstElementChildByTagName(element, "SLIST");
		// Only the first statement of a body can be an explicit constructor call.
		Element first = (body == null) ? null : DomBrowser.getFirstElementChild(body);
		if (first != null && (first.getTagName().equals("CTOR_CALL")
				|| first.getTagName().equals("SUPER_CTOR_CALL")))
			return first;
		return null;
	}

	/** @return the code of the explicit constructor call, or null */
	private JstCode getCtorCall() {
		Element call = getCtorCallElement();
		return (call == null) ? null : new JstCode(this, call);
	}

	/**
	 * @return the code of the body without the explicit constructor call, null when there is no
	 * body
	 */
	protected JstCode registerCode() {
		MessageFactory.debugMessage("Search and register code for the method " + getName(), this);
		Element body = DomBrowser.getFirstElementChildByTagName(element, "SLIST");
		if (body == null)
			return null;
		if (getCtorCallElement() != null) {
			// A deep copy, so removing the call leaves the source tree intact for getCtorCall.
			body = (Element) body.cloneNode(true);
			body.removeChild(DomBrowser.getFirstElementChild(body));
		}
		return new JstCode(this, body);
	}

	/**
	 * Check that the method comment holds only @require and @ensure contracts and initialize
	 * every contract.
	 */
	protected void initialize() throws SemanticErrorException {
		MessageFactory.debugMessage("Initialize JstMethod object " + getName(), this);
		String errors = "";
		// Errors are gathered over all contracts and thrown once, so each is reported; a contract
		// of a wrong kind is still initialized.
		for (JstContract c : getContracts()) {
			if (c.getType() != JstContract.PRECONDITION && c.getType() != JstContract.POSTCONDITION)
				errors = errors.concat(getDeclaringClass().getName() + " "
					+ "[line " + c.getLine() + "] : the contract of '" + getName()
					+ "' is declared as " + kindOf(c) + "; it must be a precondition or a "
					+ "postcondition and so declared with '@require' or '@ensure'\n");
			try {
				c.initialize();
			} catch (SemanticErrorException e) {
				errors = errors.concat(e.getMessage() + "\n");
			}
		}
		if (!errors.equals(""))
			throw new SemanticErrorException(errors);
	}

	private static String kindOf(JstContract c) {
		// Any other kind is named by its tag.
		return (c.getType() == JstContract.INVARIANT) ? "an invariant ('@invariant')"
			: "'" + c.getRootElement().getTagName() + "'";
	}

	protected Document o2cmSubTree() {
		MessageFactory.debugMessage("Create o2cm document part for the method " + getName(), this);
		emptyO2cmDom();

		Element result = newElement("Method");
		// The id holds only the name, so overloads share one id.
		result.setAttribute("id", "meth." + getName());
		result.setAttribute("start", getLine());
		// The end is the largest line found anywhere in the method's subtree.
		result.setAttribute("end", String.valueOf(maxLine(element)));

		Element tmp = newElement("Ident");
		tmp.setAttribute("name", getName());
		tmp.setAttribute("id", getName());
		tmp.setAttribute("role", "");
		result.appendChild(tmp);

		tmp = newElement("Description");
		tmp.setAttribute("line", "0");
		tmp.appendChild(newElement("Para"));
		result.appendChild(tmp);

		Element sign = newElement("MethSign");
		sign.setAttribute("line", getLine());
		tmp = newElement("Visibility");
		if (isPublic()) tmp.setAttribute("visibility", "public");
		else if (isProtected()) tmp.setAttribute("visibility", "protected");
		else if (isPrivate()) tmp.setAttribute("visibility", "private");
		else tmp.setAttribute("visibility", "package");
		sign.appendChild(tmp);

		tmp = newElement("Qualifiers");
		JstModifiers.buildO2cmQualifiersElement(tmp, getModifiers());
		// Qualifiers are added only when there is at least one.
		if (tmp.hasChildNodes())
			sign.appendChild(tmp);

		if (!isConstructor()) {
			tmp = newElement("Type");
			tmp.setAttribute("value", getType());
			sign.appendChild(tmp);
		}

		tmp = newElement("Params");
		String[] types = getParametersArray();
		String[] names = getParametersNames();
		// Types and names come from the same PARAMETER_DEF list, so both arrays have the same
		// length.
		for (int i = 0; i < types.length; i++) {
			Element param = newElement("Param");
			param.setAttribute("name", names[i]);
			param.setAttribute("type", types[i]);
			tmp.appendChild(param);
		}
		sign.appendChild(tmp);

		// Throws appears only when the source has a throws clause.
		if (DomBrowser.getFirstElementChildByTagName(element, "LITERAL_throws") != null) {
			tmp = newElement("Throws");
			String[] exceptions = getExceptions();
			for (int i = 0; i < exceptions.length; i++) {
				Element exc = newElement("Exception");
				exc.setAttribute("type", exceptions[i]);
				tmp.appendChild(exc);
			}
			sign.appendChild(tmp);
		}

		// Preconditions come before postconditions, each group in source order.
		appendContracts(sign, "Precondition", getPreconditions());
		appendContracts(sign, "Postcondition", getPostconditions());
		result.appendChild(sign);

		// The explicit constructor call is emitted apart from the body, which registerCode builds
		// without it.
		JstCode call = getCtorCall();
		if (call != null) {
			tmp = newElement("CtorCall");
			tmp.appendChild(o2cmDOM.importNode(call.o2cmSubTree().getDocumentElement(), true));
			result.appendChild(tmp);
		}

		if (getCode() != null) {
			tmp = newElement("Body");
			tmp.appendChild(o2cmDOM.importNode(getCode().o2cmSubTree().getDocumentElement(), true));
			result.appendChild(tmp);
		}

		o2cmDOM.appendChild(result);
		Document toReturn = o2cmDOM;
		o2cmDOM = null;
		return toReturn;
	}

	/** Append to sign an element named tag holding the Assertion of each contract, if any. */
	private void appendContracts(Element sign, String tag, List<JstContract> list) {
		if (list.isEmpty())
			return;
		Element elem = newElement(tag);
		Iterator<JstContract> it = list.iterator();
		while (it.hasNext())
			elem.appendChild(o2cmDOM.importNode(it.next().o2cmSubTree().getDocumentElement(), true));
		sign.appendChild(elem);
	}

	/** @return the largest "line" attribute in the subtree of elem (0 if none) */
	private static int maxLine(Element elem) {
		int max = 0;
		try {
			// A missing or non-numeric attribute counts as 0.
			max = Integer.parseInt(elem.getAttribute("line"));
		} catch (NumberFormatException e) {
			max = 0;
		}
		for (Node n = elem.getFirstChild(); n != null; n = n.getNextSibling())
			if (n.getNodeType() == Node.ELEMENT_NODE)
				max = Math.max(max, maxLine((Element) n));
		return max;
	}

	/**
	 * Only the name and parameter types count, not the declaring class, so a key from
	 * getMethodIdentifier equals the method it names.
	 */
	public boolean equals(Object obj) {
		if (!(obj instanceof JstMethod))
			return false;
		JstMethod other = (JstMethod) obj;
		return getName().equals(other.getName())
			&& Arrays.equals(getParametersArray(), other.getParametersArray());
	}

	public int hashCode() {
		// Built from the same values as equals, so equal methods hash alike.
		return getName().hashCode() * 31 + Arrays.hashCode(getParametersArray());
	}
}
