package org.ralravel.javacst.lang;

import org.w3c.dom.Element;

/**
 * The code of a contract: its EXPR element given back as a Java expression.
 */
public class JstCodeContract extends JstCode {

	/**
	 * The contract becomes the parent of the code.
	 */
	public JstCodeContract(JstContract contract, Element elem) {
		super(contract, elem);
	}
}
