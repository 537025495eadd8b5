package org.ralravel.javacst.lang;

import java.lang.reflect.Modifier;

import org.ralravel.javacst.DomBrowser;
import org.ralravel.javacst.MessageFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * @stereotype entity
 */
public class JstField extends JstMember {

	protected void initialize() {
		MessageFactory.debugMessage("Initialize JstField object", this);


	}

	protected Document o2cmSubTree() {
			MessageFactory.debugMessage("Create o2cm document part for the field " + getName(), this);

			emptyO2cmDom();


			Element result = newElement("Variable"), tmp, msElem;

			//acquisisce i modificatori
			int modifiers = getModifiers();

			//setta l'ID dell'elemento in base al fatto che si tratta di una
			//costante o di una variabile
			if(Modifier.isFinal(modifiers))
				result.setAttribute("id", new String("const." + getName().toLowerCase()));
			else
				result.setAttribute("id", new String("var." + getName()));

			//definisce e assegna l'elemento relativo all'identificatore
			tmp = newElement("Ident");
			tmp.setAttribute("name", getName());
			tmp.setAttribute("role", "toDefine");
			tmp.setAttribute("id", getName());

			//aggiunge il sottoelemento all'elemento delle variabili
			result.appendChild(tmp);

			//definisce e assegna l'elemento descrizione
			tmp = newElement("Description");
			// The description is a fixed placeholder with line 0 and an empty Para.
			tmp.setAttribute("line", "0");
			tmp.appendChild(newElement("Para"));

			//aggiunge l'elemento descrizione all'elemento field
			result.appendChild(tmp);

			//definisce e assegna
			tmp = newElement("VarSign");

			//creazione dell'elemento relativo ai modificatori
			msElem = newElement("Visibility");

			//calcolo del valore relativo alla visibilità (attributo "visibility"
			//dell'elemento "Visibility")
			String visibility;
			if(isPublic()) visibility = "public";
			else if(isPrivate()) visibility = "private";
			else if(isProtected()) visibility = "child";
			else visibility = "package";

			//setta l'attributo della visibilità
			msElem.setAttribute("visibility", visibility);

			//aggiunge l'elemento relativo ad esso al sottoalbero contenente
			//il segno della variabile
			tmp.appendChild(msElem);


			tmp.setAttribute("line", getLine() );

			msElem = newElement("Qualifiers");

			//costruisce l'elemento relativo all'eventuale static/volatile/final
			JstModifiers.buildO2cmQualifiersElement(msElem, modifiers);

			// Qualifiers are emitted only when at least one static, volatile or final child was
			// added.
			if(msElem.hasChildNodes())
				tmp.appendChild(msElem);

			msElem = newElement("Type");
			msElem.setAttribute("value", getType());

			tmp.appendChild(msElem);

			//FIXME valutare il fatto che se il campo è rappresentato da
			//più identificatori (es. A x, y. z;) possiamo incorrere in
			//problemi di duplicazione dei variabili
			msElem = newElement("Value");
			// A field without an initialiser has no Value element at all.
			if(getCode() != null){
				Document tmpDom = getCode().o2cmSubTree();
				msElem.appendChild(o2cmDOM.importNode(tmpDom.getDocumentElement(), true));
				tmp.appendChild(msElem);
			}

			//aggiunge al campo della classe l'elemento variables creato
			result.appendChild(tmp);

			o2cmDOM.appendChild(result);

			Document toReturn = o2cmDOM;
			o2cmDOM = null;

			return toReturn;
		}

	private JstField() {
		super();
	}

	public JstField(JstClass jstParentObject, Element rootElement) {
		parent = jstParentObject;
		element = rootElement;
	}

	/**
	 * Equality is by name only and also matches a plain String of the name. hashCode agrees with
	 * the JstField case, but String.equals never returns true for a JstField, so equality is not
	 * symmetric.
	 */
	public boolean equals(Object obj) {
		boolean toReturn = false;

		if (obj instanceof JstField) {
			JstField field = (JstField) obj;
			if (getName().equals(field.getName()))
				toReturn = true;
		} else if (obj instanceof String) {
			toReturn = obj.equals(getName());
		}

		return toReturn;
	}

	public int hashCode() {
		return getName().hashCode();
	}

	protected final JstCode registerCode() {
		MessageFactory.debugMessage("Search and register code for the field " + getName(), this);

		JstCode code = null;
		Element assign = DomBrowser.getFirstElementChildByTagName(element, "ASSIGN");
		// The initialiser expression is the first child of ASSIGN. A field without ASSIGN has null
		// code.
		if (assign != null)
			code = new JstCode(this, DomBrowser.getFirstElementChild(assign));

		return code;
	}

}
