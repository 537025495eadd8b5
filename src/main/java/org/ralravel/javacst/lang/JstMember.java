package org.ralravel.javacst.lang;

import java.lang.reflect.Modifier;
import java.util.HashMap;

import org.ralravel.javacst.DomBrowser;
import org.w3c.dom.Element;

public abstract class JstMember extends JstDomToO2cmDom {
	/**
	 * The parent of class JstClass
	 */
	JstClass parent;

	/**
	 * Flags to identify various member content
	 */
	final static int NAME = 0;
	final static int TYPE = 1;
	final static int CODE = 2;
	final static int MODIFIERS = 3;
	final static int LINE = 4;

	/**
	 * A Hastable to maintain already accessed member content.
	 */
	private HashMap memberContent = new HashMap(5);

	/**
	 * Lazy per-type cache, as in JstContract. Null results are cached and unknown types give null.
	 */
	Object getContent (int type) {
		if (!memberContent.containsKey(type)) {
			Object value = null;

			switch (type) {
				case NAME:
					value = registerName();
					break;
				case TYPE:
					value = registerType();
					break;
				case CODE:
					value = registerCode();
					break;
				case MODIFIERS:
					value = registerModifiers();
					break;
				case LINE:
					value = registerLine();
					break;
				default:
					break;
			}
			memberContent.put(type, value);
		}

		return memberContent.get(type);
	}

	/**
	 * Get the class that declares the member
	 * @return the class declaring the member
	 */
	public JstClass getDeclaringClass () {
		return parent;
	}

	/**
	 * Get the name of the member
	 * @return the name of the member
	 */
	public String getName() {
		return (String) getContent(NAME);
	}

	private String registerName() {
		Element elem = DomBrowser.getFirstElementChildByTagName(element, "IDENT");
		return DomBrowser.getText(elem);
	}

	/**
	 * Get the line number of the member
	 * @return the line number of the member
	 */
	public String getLine() {
		return (String) getContent(LINE);
	}

	private String registerLine() {
		Element ident = DomBrowser.getFirstElementChildByTagName(element, "IDENT");
		// Throws if the member has no IDENT child. The line comes from the name token, not from
		// the start of the declaration.
		return ident.getAttribute("line");
	}

	/**
	 * Get the modifier of the member
	 * @return the modifier of the member
	 */
	public int getModifiers() {
		return ((Integer)getContent(MODIFIERS)).intValue();
	}

	private Integer registerModifiers(){
		Element modifiers = DomBrowser.getFirstElementChildByTagName(element, "MODIFIERS");
		// A member without a MODIFIERS child passes null; the outcome depends on JstModifiers.
		return JstModifiers.getModifiers(modifiers);
	}

	/**
	 * Get the name of the type to which the member correspond
	 * @return the name of the type to which the member correspond
	 */
	public String getType() {
		return (String) getContent(TYPE);
	}

	private String registerType() {
		Element elem = DomBrowser.getFirstElementChildByTagName(element, "TYPE");
		String type;
		if (elem!=null) {
			type = buildType(DomBrowser.getFirstElementChild(elem));
			// Names without a dot are expanded to a full name through the class manager, using the
			// declaring file's imports and package. Dotted names are kept as written.
			if (type.lastIndexOf(".") < 0) //Short type (without dots)
				type = JstClassManager.getHandle().getLongName(
					type, getDeclaringClass().getFile());
		}else type = getName(); //constructor case
		return type;
	}

	/**
	 * Get the code of the member
	 * @return the code of the member
	 */
	public JstCode getCode(){
		return (JstCode) getContent(CODE);
	}

	/**
	 * Register the code of the member. Note that the method is implemented by
	 * the subclasses: methods and fields
	 * @return the code of the member
	 */
	protected abstract JstCode registerCode();

	/**
	 * Return true if the member is declared in a public way
	 * @return true if public
	 */
	public boolean isPublic(){
		return Modifier.isPublic(getModifiers());
	}

	/**
	 * Return true if the member is declared in a protected way
	 * @return true if protected
	 */
	public boolean isProtected(){
		return Modifier.isProtected(getModifiers());
	}

	/**
	 * Return true if the member is declared in a private way
	 * @return true if private
	 */
	public boolean isPrivate(){
		return Modifier.isPrivate(getModifiers());
	}
}
