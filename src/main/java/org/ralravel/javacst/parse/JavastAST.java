package org.ralravel.javacst.parse;

import antlr.CommonAST;
import antlr.Token;

/**
 * This class extends the Common AST element of ANTLR and is used to add the line
 * attribute of an AST node
 * 
 */
public class JavastAST extends CommonAST {

    /**
     * -1 means no line is known; JstASTtoDOM writes a "line" attribute only when the value differs
     * from -1.
     */
    int line = -1;

    /**
     * get the line number
     * 
     * @return the line number of the AST node
     */
    public int getLine() {
        return line;
    }

    public JavastAST() {
        super();
    }

    /**
     * Create an AST node with support for line number information.
     * 
     * @param tok
     *                A token
     */
    public JavastAST(Token tok) {
        super();
        // Text, type and line are taken from the token, so the node keeps the source line of the
        // token it was built from.
        initialize(tok);
    }

    /**
     * Create an AST node from an existing AST node.
     * 
     * @param t
     *                A JavastAst element to copy
     */
    public JavastAST(JavastAST t) {
        super();
        initialize(t);
    }

    /**
     * Initialize this node with the values of the given node.
     * 
     * @param t
     *                The node to provide the initial values
     */
    public void initialize(JavastAST t) {
        // Only text, type and line are copied; the children and siblings of t are not.
        setText(t.getText());
        setType(t.getType());
        setLine(t.getLine());
    }

    /**
     * Initialize this node from the input token.
     * 
     * @param tok
     *                The token providing the nodes initial values
     */
    public void initialize(Token tok) {
        setText(tok.getText());
        setType(tok.getType());
        setLine(tok.getLine());
    }

    /**
     * set the line number (traceability of the AST)
     * 
     * @param newLine
     *                the line number to set
     */
    public void setLine(int newLine) {
        line = newLine;
    }
}
