package org.ralravel.javacst.lang;

import java.lang.reflect.Modifier;
import java.util.Iterator;

import org.ralravel.javacst.DomBrowser;
import org.w3c.dom.Element;

/**
 * Reads the MODIFIERS element of the JavaST tree as java.lang.reflect.Modifier bits and writes
 * the non-visibility ones as the o2cm Qualifiers children.
 */
public class JstModifiers {

	/** JavaST tag names of the modifiers, with their Modifier bits. */
	private static final String[] TAGS = { "LITERAL_public", "LITERAL_private",
		"LITERAL_protected", "LITERAL_static", "LITERAL_final", "LITERAL_abstract",
		"LITERAL_synchronized", "LITERAL_native", "LITERAL_transient", "LITERAL_volatile",
		"LITERAL_strictfp" };
	/**
	 * BITS[i] is the bit of TAGS[i], so both arrays must keep the same length and order.
	 */
	private static final int[] BITS = { Modifier.PUBLIC, Modifier.PRIVATE,
		Modifier.PROTECTED, Modifier.STATIC, Modifier.FINAL, Modifier.ABSTRACT,
		Modifier.SYNCHRONIZED, Modifier.NATIVE, Modifier.TRANSIENT, Modifier.VOLATILE,
		Modifier.STRICT };

	/** o2cm names of the non-visibility modifiers, in output order, with their bits. */
	private static final String[] QUALIFIERS = { "Static", "Final", "Abstract",
		"Synchronized", "Native", "Transient", "Volatile", "Strictfp" };
	/**
	 * QUALIFIER_BITS[i] is the bit of QUALIFIERS[i]. The visibility bits are left out, so public,
	 * private and protected never become children.
	 */
	private static final int[] QUALIFIER_BITS = { Modifier.STATIC, Modifier.FINAL,
		Modifier.ABSTRACT, Modifier.SYNCHRONIZED, Modifier.NATIVE, Modifier.TRANSIENT,
		Modifier.VOLATILE, Modifier.STRICT };

	private JstModifiers() {
	}

	/**
	 * @param modifiers the MODIFIERS element, or null
	 * @return the Modifier bits of its children (0 for null); unknown children are ignored
	 */
	public static int getModifiers(Element modifiers) {
		int bits = 0;
		if (modifiers == null)
			return bits;
		// A repeated tag sets the same bit again. For example, LITERAL_public and LITERAL_static
		// give PUBLIC | STATIC = 1 | 8 = 9.
		Iterator<Element> children = DomBrowser.getElementChilds(modifiers).iterator();
		while (children.hasNext()) {
			String tag = children.next().getTagName();
			for (int i = 0; i < TAGS.length; i++)
				if (TAGS[i].equals(tag))
					bits |= BITS[i];
		}
		return bits;
	}

	/**
	 * Append to qualifiers one empty child per non-visibility modifier set in bits.
	 * @param qualifiers the o2cm Qualifiers element
	 * @param bits Modifier bits
	 */
	public static void buildO2cmQualifiersElement(Element qualifiers, int bits) {
		// Children follow the order of QUALIFIERS, not the order of the source. Bits 9 give one
		// Static child.
		for (int i = 0; i < QUALIFIERS.length; i++)
			if ((bits & QUALIFIER_BITS[i]) != 0)
				qualifiers.appendChild(
					qualifiers.getOwnerDocument().createElement(QUALIFIERS[i]));
	}
}
