package org.ralravel.javacst.lang;

import org.w3c.dom.Element;

/**
 * The code of a test unit, preambule or postambule (the raw text of a CODE_BLOC); a null element
 * gives an empty code at line 0.
 */
public class JstCodeTest extends JstCode {

	/**
	 * elem may be null; o2cmSubTree then gives line "0" and no text.
	 */
	public JstCodeTest(JstDomToO2cmDom parent, Element elem) {
		super(parent, elem);
	}
}
