package org.ralravel.javacst.parse;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.ralravel.javacst.MessageFactory;
import org.ralravel.javacst.STParseException;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

/**
 * Transform the javastAST element to a DOM object. This transformation is a
 * singleton, only one instance of this class is authorized. To use it do like
 * this : Document dom = JstASTtoDOM.transform(ast, new
 * FileReader("tokens.txt"));
 * 
 */
public class JstASTtoDOM {

    /**
     * Shared by every call to transform, which is synchronized so that two calls never reset or
     * fill this instance at the same time.
     */
    private static JstASTtoDOM instance;
    private Node currentNode;
    private java.util.Hashtable<Integer, String> tokenNames = new java.util.Hashtable<Integer, String>();
    private Document returnDOM;

    /**
     * Creates the single instance if needed and resets it.
     */
    private static void makeInstance() {
        if (instance == null) {
            instance = new JstASTtoDOM();
        }
        // The reset runs on every call, so each transform starts with an empty token table and a
        // new Document.
        instance.initialize();
    }

    private JstASTtoDOM() {

    }

    private void initialize() {
        currentNode = null;
        tokenNames.clear();
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory
                    .newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            returnDOM = db.newDocument();
            // The Document itself is the first parent, so the root AST node becomes the document
            // element.
            currentNode = returnDOM;
        } catch (FactoryConfigurationError e) {
            MessageFactory.warning(e.getMessage(), this);
            System.exit(1);
        } catch (ParserConfigurationException e) {
            MessageFactory.warning(e.getMessage(), this);
            System.exit(1);
        }
    }

    /**
     * This function assume that the token name and token type is in the form
     * token_name = token_type as write by antlr in the tokens.txt after
     * build-grammars
     * 
     * @param tokenNamesReader
     *                A Reader (file typically) containing token="string" pairs
     * @return true if successful, false otherwise
     * @throws STParseException 
     */
    private boolean createTokens(Reader tokenNamesReader)
            throws STParseException {
        String tokInt = null;
        try {
            BufferedReader br = new BufferedReader(tokenNamesReader);
            String line;
            while ((line = br.readLine()) != null) {
                // Lines with no '=' or with '=' as the first character are skipped.
                if (line.indexOf('=') > 0) {
                    StringTokenizer st = new StringTokenizer(line, "=");
                    // The text before the first '=' is the name and the last '='-separated piece
                    // is the type number: "IDENT=5" maps 5 to "IDENT".
                    String tokString = st.nextToken();
                    while (st.hasMoreTokens()) {
                        tokInt = st.nextToken();
                    }
                    // A repeated type number replaces the earlier name. Text that is not a number
                    // makes new Integer throw, which reaches the generic catch below.
                    tokenNames.put(new Integer(tokInt), tokString);
                }
            }
        } catch (IOException e) {
            throw new STParseException("Token files cannot be read :\n" + e.getMessage());
        } catch (Exception e) {
            MessageFactory.warning(e.getMessage(), this);
            System.exit(1);
        }
        return true;
    }

    /**
     * Returns the token Name using the int token type.
     * 
     * @param tokenType
     * @return the token name if founded in the token types list
     */
    private String getTokenName(int tokenType) {
        return tokenNames.get(tokenType);
    }

    /**
     * add an new element in the tree with his name, set his attribute and
     * increase the depth of the tree as a best practice
     * 
     * @param ast
     */
    private void addElement(JavastAST ast) {
        // The element name is the token name for the node's type, so every type in the AST must
        // appear in the token file.
        Element nwElem = returnDOM.createElement(getTokenName(ast
                .getType()));
        currentNode.appendChild(nwElem);
        // The new element becomes current, so its text, attribute and children are attached under
        // it until processASTNode moves back up.
        currentNode = nwElem;
        if (ast.getLine() != -1) {
            addAttribute("line", String.valueOf(ast.getLine()));
        }
        // Text is added only when it differs from the element name, ignoring case, so a node whose
        // text equals its token name gives an empty element. Text equal to "ident" is always kept.
        if (!ast.getText().toLowerCase()
                .equals(currentNode.getNodeName().toLowerCase())
                || ast.getText().toLowerCase().equals("ident")) {
            addText(ast.getText());
        }
    }

    /**
     * add an new attribute to the current element
     * 
     * @param name
     *                Attribute name
     * @param value
     *                Atribute value
     */
    private void addAttribute(String name, String value) {
        try {
            Attr attrib = returnDOM.createAttribute(name);
            attrib.setValue(value);
            ((Element) currentNode).setAttributeNode(attrib);
        } catch (ClassCastException e) {
            MessageFactory.warningMessage(
                    "cannot add attribute to a non element Node", this);
        }
    }

    /**
     * Add a text to a DOM Node, not tested when text node is not at the end of
     * an element
     * 
     * @param text
     *                Text to add to the node
     */
    private void addText(String text) {
        String ret = "";
        char[] tabText = text.toCharArray();
        if (tabText.length > 0) {
            int i;
            // strip trailing spaces and newlines
            for (i = tabText.length - 1; i >= 0 && ((tabText[i] == ' ')
                    || (tabText[i] == '\n')); i--) {
            }
            // Only ' ' and '\n' are stripped from the end, so "foo  \n" becomes "foo" while tabs
            // and '\r' stay.
            // The text is kept as it is: the serializer escapes '&', '<' and '>'.
            ret = new String(tabText, 0, i + 1);

        } else {
            ret = "";
        }
        Text txt = returnDOM.createTextNode(ret);
        currentNode.appendChild(txt);
    }

    /**
     * Add a new node from the ast, process on the child and going to the next
     * sibling if not null
     * 
     * @param rootAst
     *                Node to use to create the new Dom Node
     */
    private void processASTNode(JavastAST rootAst) {
        JavastAST ast = rootAst;
        addElement(ast);
        // Is there a child ?
        if (ast.getNumberOfChildren() > 0) {
            ast = (JavastAST) ast.getFirstChild();
            // Each recursive call moves currentNode back to its parent before returning, so the
            // first child and its siblings are all added at the same depth.
            processASTNode(ast);

            // Is there a sibling ?
            while ((ast = (JavastAST) ast.getNextSibling()) != null) {
                processASTNode(ast);
            }
        }
        // go up the tree one level and point to the parent
        if (currentNode != null) {
            // Moves up one level once this node's subtree is done. After the root, this is the
            // Document.
            currentNode = currentNode.getParentNode();
        }
    }

    /**
     * This function needs a JavastTokenTypes.text file containing the correct
     * mapping between antlr token types and token names.
     * 
     * @param ast
     *                The AST to transform
     * @param tokenNamesReader
     *                A Reader (file typically) containing token="string" pairs
     * @throws STParseException 
     */
    public static synchronized Document transform(JavastAST ast,
            Reader tokenNamesReader) 
            throws STParseException {
        JstASTtoDOM.makeInstance();
        JstASTtoDOM.instance.createTokens(tokenNamesReader);
        // Only the given node and its descendants are visited; siblings of the root node are not.
        JstASTtoDOM.instance.processASTNode(ast);
        // The next call builds a new Document, so the one returned here stays unchanged.
        return JstASTtoDOM.instance.returnDOM;
    }
}
