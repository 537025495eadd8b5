package org.ralravel.javacst.parse;

import antlr.TokenStream;
import antlr.TokenStreamSelector;

import java.io.InputStream;
import java.io.InputStreamReader;

import org.ralravel.javacst.parse.engine.ContractLexer;
import org.ralravel.javacst.parse.engine.JavaClassForTestLexer;
import org.ralravel.javacst.parse.engine.JavaCommentForTestLexer;
import org.ralravel.javacst.parse.engine.JavaFileForTestLexer;
import org.ralravel.javacst.parse.engine.JavaTestLexer;
import org.ralravel.javacst.parse.engine.JavadocLexer;
import org.ralravel.javacst.parse.engine.JavastLexer;
import org.ralravel.javacst.parse.engine.TcreateCodeLexer;
import org.ralravel.javacst.parse.engine.TestCodeLexer;

/**
 * This class is responsible for contains the token name and create the Input
 * stream selector. The objective is to select beetween diffent kind files
 * (class file - comment for test specification - classe file resulting from the
 * use of the stclass directive)
 * 
 */
public class JstSelector {

    // constantes de sélection de l'analyseur léxical
    public static final String MAIN_CLASS = "mainClass";
    /**
     * These names register the lexers in the selector; push selects a lexer by one of these names.
     */
    public static final String JAVADOC_CLASS = "jdoc";
    public static final String CONTRACT_CLASS = "contract";
    
    public static final String MAIN_TEST = "mainTest";
    public static final String CLASS_TEST = "classTest";
    public static final String COMMENT_TEST = "commentTest";
    public static final String JAVA_TEST = "javaTest";
    public static final String TCREATE_CODE_TEST = "tcreate_code";
    public static final String CODE_TEST = "test_code";
    
    // Singleton class, this reference contains the only instance of JstSelector
    private static JstSelector instance = null;
    
    /**
     * Each instance has its own selector, so replacing the instance drops every lexer registered
     * earlier.
     */
    private TokenStreamSelector selector = new TokenStreamSelector();

    private JstSelector() {         
    }

    private static JstSelector getHandle() {
        if (instance == null) {
            instance = new JstSelector();
        }
        return instance;
    }
    
    private static void reinit() {
        instance = new JstSelector();
    }

    /**
     * Call of all lexer corresponding to the different sintax allowed in class
     * and interface files (mainClass : java files - jdoc : java file
     * source specification/doc - contract : contract lexer
     * 
     * @param s
     */
    static void initializeClassLexer(InputStream s) {
        // A fresh instance is made so that the lexers and push stack of the previous file are not
        // kept.
        reinit();
        JavastLexer mainClass = new JavastLexer(new InputStreamReader(s));
        // All lexers share the main lexer's input state, so after a switch, reading continues from
        // the same position and line count.
        JavadocLexer jdoc = new JavadocLexer(mainClass.getInputState());
        ContractLexer contract = new ContractLexer(mainClass.getInputState());

        getHandle().selector.addInputStream(mainClass, MAIN_CLASS);
        getHandle().selector.addInputStream(jdoc, JAVADOC_CLASS);
        getHandle().selector.addInputStream(contract, CONTRACT_CLASS);

        // The main lexer is active first, and the others are entered through push. This literal
        // equals MAIN_CLASS.
        getHandle().selector.select("mainClass");
    }

    /**
     * Call of all lexer correspondinng to the different sintax allowed in test
     * specification files
     * 
     * @param s
     */
    static void initializeTestLexer(InputStream s) {
        reinit();
        JavaFileForTestLexer mainTest = new JavaFileForTestLexer(new InputStreamReader(s));
        JavaClassForTestLexer cTest = new JavaClassForTestLexer(mainTest
                .getInputState());
        JavaCommentForTestLexer coTest = new JavaCommentForTestLexer(mainTest
                .getInputState());
        JavaTestLexer jTest = new JavaTestLexer(mainTest.getInputState());
        // These lexers share mainTest's input state in the same way as in initializeClassLexer.
        TcreateCodeLexer tcode = new TcreateCodeLexer(mainTest.getInputState());
        TestCodeLexer test_code = new TestCodeLexer(mainTest.getInputState());


        getHandle().selector.addInputStream(mainTest, MAIN_TEST);
        getHandle().selector.addInputStream(cTest, CLASS_TEST);
        getHandle().selector.addInputStream(coTest, COMMENT_TEST);
        getHandle().selector.addInputStream(jTest, JAVA_TEST);
        getHandle().selector.addInputStream(tcode, TCREATE_CODE_TEST);
        getHandle().selector.addInputStream(test_code, CODE_TEST);

        // on active la première entrée
        getHandle().selector.select(MAIN_TEST);
    }

    /**
     * This method called the push method on the main JstSelector class
     * 
     * @param name
     *                The file type in which a lexer module is pushed
     */
    public static void push(String name) {
        // The current lexer is saved and the named one becomes active; pop returns to the saved
        // one.
        getHandle().selector.push(name);
    }

    /**
     * This method called the pop method on the main JstSelector class
     * 
     * @return the token stream with the previous lexer module
     */
    public static TokenStream pop() {
        return getHandle().selector.pop();
    }
    
    static TokenStreamSelector getSelector() {
        // Parsers must be built after initializeClassLexer or initializeTestLexer, because both
        // replace the instance that holds this selector.
        return getHandle().selector;
    }
}
