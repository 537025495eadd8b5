/*
 * Converts a JavaST DOM element into Java source text and wraps it in an o2cm Code element that
 * carries the element's line. o2cmSubTree calls root, which sends a block to statements, a
 * constructor call to statement and anything else to expr. expr rebuilds expressions from the
 * precedence tables filled by the static block and adds parentheses only where an operand binds
 * more loosely than its position allows. statement lays out control structures, indenting by
 * INDENT per level. Local and anonymous classes pass through classBody and method and then back
 * into statement and expr. The operator maps are static and shared by every instance.
 */
package org.ralravel.javacst.lang;

import java.util.HashMap;
import java.util.List;

import org.ralravel.javacst.DomBrowser;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A piece of code of the JavaST tree (a block, an expression, a statement or the raw text of a
 * test), given back as Java text in an o2cm {@code <Code line="L">text</Code>} element. The tree
 * has no parentheses: they are printed where the precedence of the operators needs them.
 */
public class JstCode extends JstDomToO2cmDom {

	/** The object that owns the code. */
	private JstDomToO2cmDom parent;

	/** Binary operators: tag -> { text, precedence }. */
	private static final HashMap<String, Object[]> BINARY = new HashMap<String, Object[]>();
	/** Prefix and postfix operators: tag -> text. */
	private static final HashMap<String, String> PREFIX = new HashMap<String, String>();
	/**
	 * Kept apart from PREFIX because the same text "++" or "--" is printed after the operand here,
	 * not before it.
	 */
	private static final HashMap<String, String> POSTFIX = new HashMap<String, String>();

	/**
	 * Precedence levels, where a higher number binds tighter. The binary levels 3 to 12 are passed
	 * as literals in the static block, so they must stay between CONDITIONAL and UNARY.
	 */
	private static final int ASSIGNMENT = 1, CONDITIONAL = 2, RELATIONAL = 9, UNARY = 13,
			POSTFIX_OP = 14, PRIMARY = 15;

	/**
	 * ops alternates tag and text, separated by single spaces; for example "LOR ||" maps LOR to
	 * {"||", 3}. An odd number of words throws at list[i + 1].
	 */
	private static void binary(String ops, int precedence) {
		String[] list = ops.split(" ");
		for (int i = 0; i < list.length; i += 2)
			BINARY.put(list[i], new Object[] { list[i + 1], Integer.valueOf(precedence) });
	}

	static {
		binary("ASSIGN = PLUS_ASSIGN += MINUS_ASSIGN -= STAR_ASSIGN *= DIV_ASSIGN /= MOD_ASSIGN %= "
				+ "SR_ASSIGN >>= BSR_ASSIGN >>>= SL_ASSIGN <<= BAND_ASSIGN &= BXOR_ASSIGN ^= "
				+ "BOR_ASSIGN |=", ASSIGNMENT);
		binary("LOR ||", 3);
		binary("LAND &&", 4);
		binary("BOR |", 5);
		binary("BXOR ^", 6);
		binary("BAND &", 7);
		binary("EQUAL == NOT_EQUAL !=", 8);
		binary("LT < GT > LE <= GE >=", RELATIONAL);
		binary("SL << SR >> BSR >>>", 10);
		binary("PLUS + MINUS -", 11);
		binary("STAR * DIV / MOD %", 12);
		PREFIX.put("UNARY_MINUS", "-");
		PREFIX.put("UNARY_PLUS", "+");
		PREFIX.put("INC", "++");
		PREFIX.put("DEC", "--");
		PREFIX.put("BNOT", "~");
		PREFIX.put("LNOT", "!");
		POSTFIX.put("POST_INC", "++");
		POSTFIX.put("POST_DEC", "--");
	}

	public JstCode(JstDomToO2cmDom parent, Element elem) {
		this.parent = parent;
		element = elem;
	}

	public JstDomToO2cmDom getParent() {
		return parent;
	}

	/** Nothing to check. */
	protected void initialize() throws SemanticErrorException {
	}

	/**
	 * A null element, as JstCodeTest may pass, gives an empty Code element with line "0".
	 */
	protected Document o2cmSubTree() {
		emptyO2cmDom();
		Element code = newElement("Code");
		code.setAttribute("line", element == null ? "0" : line(element));
		code.appendChild(newText(element == null ? "" : root(element)));
		o2cmDOM.appendChild(code);
		Document toReturn = o2cmDOM;
		// o2cmDOM is cleared so the caller keeps the returned document and the next call starts
		// again from emptyO2cmDom.
		o2cmDOM = null;
		return toReturn;
	}

	/** The line of elem, else the first line found below it, else "0". */
	private static String line(Element elem) {
		// An element with its own line attribute wins, even when that attribute is "0". Otherwise
		// the children are searched depth first, and the first nonzero line found is returned.
		if (elem.hasAttribute("line"))
			return elem.getAttribute("line");
		for (Element child : DomBrowser.getElementChilds(elem)) {
			String l = line(child);
			if (!l.equals("0"))
				return l;
		}
		return "0";
	}

	/** The text of the element the code was made from. */
	private String root(Element e) {
		// A block is printed as its bare statements at indent "", without braces. Constructor
		// calls go through statement so that they end with a semicolon.
		String tag = e.getTagName();
		if (tag.equals("SLIST"))
			return statements(e, "");
		if (tag.equals("CTOR_CALL") || tag.equals("SUPER_CTOR_CALL"))
			return statement(e, "");
		return expr(e);
	}

	/* ---------------------------------------------------------------- helpers */

	private static List<Element> children(Element e) {
		return DomBrowser.getElementChilds(e);
	}

	private static Element first(Element e) {
		return DomBrowser.getFirstElementChild(e);
	}

	private static Element child(Element e, String tag) {
		return DomBrowser.getFirstElementChildByTagName(e, tag);
	}

	/** The text of a leaf; a keyword whose text was dropped is taken from its tag. */
	private static String text(Element e) {
		// For example, an empty LITERAL_this leaf gives "this"; a leaf that has text returns it
		// unchanged.
		String t = DomBrowser.getText(e);
		if (t.length() == 0 && e.getTagName().startsWith("LITERAL_"))
			t = e.getTagName().substring("LITERAL_".length());
		return t;
	}

	private String join(List<Element> list, String sep) {
		StringBuffer b = new StringBuffer();
		for (Element e : list) {
			if (b.length() > 0)
				b.append(sep);
			b.append(expr(e));
		}
		return b.toString();
	}

	/* ---------------------------------------------------------------- expressions */

	private static int precedence(Element e) {
		String tag = e.getTagName();
		Object[] bin = BINARY.get(tag);
		// A tag from BINARY with other than two children is not treated as a binary operator and
		// falls through to PRIMARY.
		if (bin != null && children(e).size() == 2)
			return ((Integer) bin[1]).intValue();
		if (tag.equals("QUESTION"))
			return CONDITIONAL;
		if (tag.equals("LITERAL_instanceof"))
			return RELATIONAL;
		if (PREFIX.containsKey(tag) || tag.equals("TYPECAST"))
			return UNARY;
		if (POSTFIX.containsKey(tag))
			return POSTFIX_OP;
		// An EXPR wrapper takes the precedence of its content, so the wrapper does not hide a
		// low-precedence expression from operand.
		if (tag.equals("EXPR") && first(e) != null)
			return precedence(first(e));
		return PRIMARY;
	}

	/** e as an operand that needs at least the given precedence. */
	private String operand(Element e, int min) {
		String s = expr(e);
		// Trace a - (b - c): the right operand needs 12, MINUS has 11, so it is parenthesized. For
		// (a - b) - c the left side needs 11, and 11 is not below 11, so it prints bare.
		return precedence(e) < min ? "(" + s + ")" : s;
	}

	private static boolean isArrayCreation(Element e) {
		return e.getTagName().equals("LITERAL_new")
				&& (child(e, "ARRAY_DIM") != null || child(e, "ARRAY_INIT") != null);
	}

	String expr(Element e) {
		String tag = e.getTagName();
		List<Element> c = children(e);
		Object[] bin = BINARY.get(tag);
		if (bin != null && c.size() == 2) {
			int p = ((Integer) bin[1]).intValue();
			// assignments group to the right, the others to the left
			int left = (p == ASSIGNMENT) ? p + 1 : p;
			// For a = b = c the right side needs 1 and ASSIGN has 1, so it needs no parentheses,
			// while an assignment on the left would need 2 and gets them.
			int right = (p == ASSIGNMENT) ? p : p + 1;
			return operand(c.get(0), left) + " " + bin[0] + " " + operand(c.get(1), right);
		}
		if (PREFIX.containsKey(tag)) {
			String s = operand(c.get(0), UNARY);
			// Stops a sign from merging with the operator: a minus over -x prints "-(-x)" rather
			// than "--x", which would read as a decrement.
			if (s.startsWith("+") || s.startsWith("-"))
				s = "(" + s + ")";
			return PREFIX.get(tag) + s;
		}
		if (POSTFIX.containsKey(tag))
			return operand(c.get(0), POSTFIX_OP) + POSTFIX.get(tag);
		if (tag.equals("QUESTION"))
			return operand(c.get(0), CONDITIONAL + 1) + " ? " + expr(c.get(1)) + " : "
					+ operand(c.get(2), CONDITIONAL);
		if (tag.equals("LITERAL_instanceof"))
			return operand(c.get(0), RELATIONAL) + " instanceof " + buildType(c.get(1));
		// The operand needs 14, so a unary operand (13) is wrapped: a cast of -x prints "(int)
		// (-x)".
		if (tag.equals("TYPECAST"))
			return "(" + buildType(c.get(0)) + ") " + operand(c.get(1), POSTFIX_OP);
		// The left side must be primary, so a cast or an operator before the dot is wrapped, as in
		// ((String) o).length().
		if (tag.equals("DOT"))
			return operand(c.get(0), PRIMARY) + "." + expr(c.get(1));
		// Child 0 is the callee and child 1 holds the argument list.
		if (tag.equals("METHOD_CALL"))
			return operand(c.get(0), PRIMARY) + "(" + join(children(c.get(1)), ", ") + ")";
		if (tag.equals("INDEX_OP")) {
			String array = operand(c.get(0), PRIMARY);
			// Array creation counts as primary, but indexing it bare would read as one more
			// dimension, so new int[] {1, 2}[0] is printed as (new int[] {1, 2})[0].
			if (isArrayCreation(c.get(0)))
				array = "(" + array + ")";
			return array + "[" + expr(c.get(1)) + "]";
		}
		if (tag.equals("LITERAL_new"))
			return newExpression(c);
		if (tag.equals("ARRAY_INIT"))
			return "{" + join(c, ", ") + "}";
		if (tag.equals("ARRAY_DECLARATOR") || tag.equals("TYPE"))
			return buildType(e);
		if (tag.equals("ELIST"))
			return join(c, ", ");
		if (tag.equals("EXPR"))
			return c.isEmpty() ? text(e) : expr(c.get(0));
		// A leaf prints its text; any other tag joins its children with spaces.
		if (c.isEmpty())
			return text(e);
		return join(c, " ");
	}

	/** new T(args) [class body], new T[n]...[] [{...}] */
	private String newExpression(List<Element> c) {
		// Child 0 is the type; arguments, class body, dimensions and initializer follow in source
		// order.
		StringBuffer b = new StringBuffer("new " + buildType(c.get(0)));
		for (int i = 1; i < c.size(); i++) {
			Element part = c.get(i);
			String tag = part.getTagName();
			if (tag.equals("ELIST"))
				b.append("(" + expr(part) + ")");
			else if (tag.equals("OBJBLOCK"))
				b.append(" " + classBody(part, ""));
			else if (tag.equals("ARRAY_DIM"))
				b.append("[" + (first(part) == null ? "" : expr(first(part))) + "]");
			else if (tag.equals("ARRAY_INIT"))
				b.append(" " + expr(part));
		}
		// With nothing but the type present, "()" is added, giving "new T()".
		if (c.size() == 1)
			b.append("()");
		return b.toString();
	}

	/* ---------------------------------------------------------------- statements */

	private static final String INDENT = "    ";

	/** The statements of a block, one a line, without the braces. */
	private String statements(Element block, String indent) {
		StringBuffer b = new StringBuffer();
		for (Element s : children(block)) {
			if (b.length() > 0)
				b.append("\n");
			b.append(indent + statement(s, indent));
		}
		return b.toString();
	}

	private String block(Element block, String indent) {
		String inner = statements(block, indent + INDENT);
		// An empty block still puts its closing brace on its own line at the outer indent.
		return inner.length() == 0 ? "{\n" + indent + "}" : "{\n" + inner + "\n" + indent + "}";
	}

	/** The body of if, else, while, for or do, after its header. */
	private String body(Element s, String indent) {
		if (s.getTagName().equals("SLIST"))
			return " " + block(s, indent);
		// A body without braces goes on the next line, one level deeper than its header.
		return "\n" + indent + INDENT + statement(s, indent + INDENT);
	}

	/** What goes between a body and the else or while that follows it. */
	private static String after(Element body, String indent) {
		// After a closing brace, else or while follows on the same line; after a single statement
		// it starts a new line at the header's indent.
		return body.getTagName().equals("SLIST") ? " " : "\n" + indent;
	}

	private String statement(Element s, String indent) {
		String tag = s.getTagName();
		List<Element> c = children(s);
		if (tag.equals("SLIST"))
			return block(s, indent);
		if (tag.equals("EXPR"))
			return expr(s) + ";";
		if (tag.equals("VARIABLE_DEF"))
			return variable(s) + ";";
		if (tag.equals("CLASS_DEF") || tag.equals("INTERFACE_DEF"))
			return classDefinition(s, indent);
		if (tag.equals("EMPTY_STAT"))
			return ";";
		if (tag.equals("LABELED_STAT"))
			return text(c.get(0)) + ": " + statement(c.get(1), indent);
		if (tag.equals("LITERAL_if")) {
			String r = "if (" + expr(c.get(0)) + ")" + body(c.get(1), indent);
			if (c.size() > 2)
				r += after(c.get(1), indent) + "else" + (c.get(2).getTagName().equals("LITERAL_if")
						? " " + statement(c.get(2), indent) : body(c.get(2), indent));
			return r;
		}
		if (tag.equals("LITERAL_while"))
			return "while (" + expr(c.get(0)) + ")" + body(c.get(1), indent);
		if (tag.equals("LITERAL_do"))
			return "do" + body(c.get(0), indent) + after(c.get(0), indent) + "while ("
					+ expr(c.get(1)) + ");";
		if (tag.equals("LITERAL_for"))
			return "for (" + forInit(c.get(0)) + "; " + expr(c.get(1)) + "; " + expr(c.get(2))
					+ ")" + body(c.get(3), indent);
		if (tag.equals("LITERAL_break") || tag.equals("LITERAL_continue")
				|| tag.equals("LITERAL_return") || tag.equals("LITERAL_throw"))
			return tag.substring("LITERAL_".length()) + (c.isEmpty() ? "" : " " + expr(c.get(0))) + ";";
		if (tag.equals("LITERAL_assert"))
			return "assert " + expr(c.get(0)) + (c.size() > 1 ? " : " + expr(c.get(1)) : "") + ";";
		if (tag.equals("LITERAL_synchronized"))
			return "synchronized (" + expr(c.get(0)) + ") " + block(c.get(1), indent);
		if (tag.equals("LITERAL_switch"))
			return "switch (" + expr(c.get(0)) + ") {" + cases(c, indent) + "\n" + indent + "}";
		if (tag.equals("LITERAL_try")) {
			StringBuffer b = new StringBuffer("try " + block(c.get(0), indent));
			for (int i = 1; i < c.size(); i++) {
				Element h = c.get(i);
				// Any later child that is not a catch is printed as finally, with its first child
				// as the block. A catch takes its parameter from its first child and its block
				// from its SLIST.
				if (h.getTagName().equals("LITERAL_catch"))
					b.append(" catch (" + variable(first(h)) + ") " + block(child(h, "SLIST"), indent));
				else
					b.append(" finally " + block(first(h), indent));
			}
			return b.toString();
		}
		if (tag.equals("CTOR_CALL") || tag.equals("SUPER_CTOR_CALL")) {
			String name = tag.equals("CTOR_CALL") ? "this" : "super";
			Element args = c.get(c.size() - 1);
			// The arguments are the last child. With two or more children the first is a
			// qualifier, as in outer.super(x).
			String qualifier = c.size() > 1 ? operand(c.get(0), PRIMARY) + "." : "";
			return qualifier + name + "(" + expr(args) + ");";
		}
		if (c.isEmpty())
			return text(s);
		// Any other tag that has children is taken as an expression statement.
		return expr(s) + ";";
	}

	/** The CASE_GROUPs of a switch (its children after the expression). */
	private String cases(List<Element> c, String indent) {
		StringBuffer b = new StringBuffer();
		// Case labels sit at the switch's indent and their statements one level deeper. A
		// statement list with no children adds nothing.
		for (int i = 1; i < c.size(); i++) {
			for (Element label : children(c.get(i))) {
				if (label.getTagName().equals("LITERAL_case"))
					b.append("\n" + indent + "case " + expr(first(label)) + ":");
				else if (label.getTagName().equals("LITERAL_default"))
					b.append("\n" + indent + "default:");
				else if (first(label) != null)
					b.append("\n" + statements(label, indent + INDENT));
			}
		}
		return b.toString();
	}

	/** FOR_INIT: the local variables (one declaration) or the expressions. */
	private String forInit(Element init) {
		// Several VARIABLE_DEFs make one declaration. Modifiers and type are written once, from
		// the first, and later ones add only name, dimensions and initializer: "int i = 0, j = 1".
		List<Element> vars = DomBrowser.getElementChildsByTagName(init, "VARIABLE_DEF");
		if (vars.isEmpty())
			return expr(init);
		StringBuffer b = new StringBuffer();
		for (Element v : vars) {
			Element type = first(child(v, "TYPE"));
			String dims = "";
			// Each ARRAY_DECLARATOR level adds "[]" after the name, so int[][] a becomes "int
			// a[][]" in the header.
			for (; type.getTagName().equals("ARRAY_DECLARATOR"); type = first(type))
				dims += "[]";
			if (b.length() == 0)
				b.append(modifiers(child(v, "MODIFIERS")) + buildType(type) + " ");
			else
				b.append(", ");
			b.append(text(child(v, "IDENT")) + dims + initializer(v));
		}
		return b.toString();
	}

	private String initializer(Element var) {
		Element assign = child(var, "ASSIGN");
		return assign == null ? "" : " = " + expr(first(assign));
	}

	/** modifiers type name [= value], without the semicolon */
	private String variable(Element v) {
		// Serves locals, catch parameters and method parameters; missing MODIFIERS give an empty
		// prefix.
		return modifiers(child(v, "MODIFIERS")) + buildType(child(v, "TYPE")) + " "
				+ text(child(v, "IDENT")) + initializer(v);
	}

	/** The modifiers, each followed by a space. */
	private static String modifiers(Element mods) {
		StringBuffer b = new StringBuffer();
		if (mods != null)
			for (Element m : children(mods))
				b.append(text(m) + " ");
		return b.toString();
	}

	/* ---------------------------------------------------------------- local and anonymous classes */

	private String classDefinition(Element def, String indent) {
		boolean isClass = def.getTagName().equals("CLASS_DEF");
		StringBuffer b = new StringBuffer(modifiers(child(def, "MODIFIERS")));
		b.append((isClass ? "class " : "interface ") + text(child(def, "IDENT")));
		Element ext = child(def, "EXTENDS_CLAUSE");
		if (ext != null && first(ext) != null)
			b.append(" extends " + names(ext));
		Element impl = child(def, "IMPLEMENTS_CLAUSE");
		if (impl != null && first(impl) != null)
			b.append(" implements " + names(impl));
		// The OBJBLOCK body is printed at the given indent, and its members one level deeper.
		return b.append(" " + classBody(child(def, "OBJBLOCK"), indent)).toString();
	}

	private String names(Element clause) {
		StringBuffer b = new StringBuffer();
		for (Element n : children(clause))
			b.append((b.length() > 0 ? ", " : "") + buildType(n));
		return b.toString();
	}

	/** { members } of an OBJBLOCK */
	private String classBody(Element objblock, String indent) {
		String in = indent + INDENT;
		StringBuffer b = new StringBuffer("{");
		for (Element m : children(objblock)) {
			String tag = m.getTagName();
			// The brace tokens are skipped because classBody writes the braces itself. Fields and
			// nested classes go to statement, which handles VARIABLE_DEF and CLASS_DEF.
			if (tag.equals("LCURLY") || tag.equals("RCURLY"))
				continue;
			b.append("\n" + in);
			if (tag.equals("METHOD_DEF") || tag.equals("CTOR_DEF"))
				b.append(method(m, in));
			else if (tag.equals("STATIC_INIT"))
				b.append("static " + block(first(m), in));
			else if (tag.equals("INSTANCE_INIT"))
				b.append(block(first(m), in));
			else
				b.append(statement(m, in));
		}
		return b.append("\n" + indent + "}").toString();
	}

	private String method(Element m, String indent) {
		StringBuffer b = new StringBuffer(modifiers(child(m, "MODIFIERS")));
		// A constructor has no TYPE child, so no return type is written.
		if (child(m, "TYPE") != null)
			b.append(buildType(child(m, "TYPE")) + " ");
		b.append(text(child(m, "IDENT")) + "(");
		List<Element> params = children(child(m, "PARAMETERS"));
		for (int i = 0; i < params.size(); i++)
			b.append((i > 0 ? ", " : "") + variable(params.get(i)));
		b.append(")");
		Element thr = child(m, "LITERAL_throws");
		if (thr != null)
			b.append(" throws " + names(thr));
		Element body = child(m, "SLIST");
		// A method without a body, such as an abstract one, ends with ";".
		return b.append(body == null ? ";" : " " + block(body, indent)).toString();
	}
}
