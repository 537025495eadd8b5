/*
 * Parses one source file twice, first with the class grammar and then with the test-specification
 * grammar, and turns each resulting JavastAST tree into a DOM through JstASTtoDOM. The TEST blocks
 * of the test DOM are then grafted into the matching class or interface elements of the class DOM,
 * which is returned. Both parse methods reset the shared JstSelector and briefly redirect
 * System.err into a ParserOutputStream, so they must run one after the other. The static fields
 * keep the trees and DOMs of the last parse.
 */
package org.ralravel.javacst.parse;

import antlr.ASTFactory;
import antlr.RecognitionException;
import antlr.TokenStreamException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.util.HashMap;
import java.util.List;

import org.ralravel.javacst.DomBrowser;
import org.ralravel.javacst.JavaStclass;
import org.ralravel.javacst.MessageFactory;
import org.ralravel.javacst.STParseException;
import org.ralravel.javacst.parse.engine.JavaFileForTestParser;
import org.ralravel.javacst.parse.engine.JavastRecognizer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * This JstParser class is responsible for the creation of the various DOM (one
 * for  file,  and the main JavaST dom (one dom to use)
 * 
 */
public class JstParser {

    /**
     * Class-grammar tree of the last parsed file; each call to parse overwrites it and the other
     * three fields.
     */
    static JavastAST astClass = null;
    static JavastAST astTest = null;
    static Document domFile = null;
    static Document domTest = null;

    /**
     * Just do the parsing, and then return the created DOM
     * 
     * @param toParse
     * @return the newly created DOM corresponding to the parsed JavaSTFile.
     * @throws STParseException 
     */
    public static Document parse(File toParse) throws STParseException {
        MessageFactory.debug("Begin JavaST parsing for "+toParse.getPath(), JstParser.class);
        
        try {
            astClass = parseClass(toParse);
            astTest = parseTests(toParse);
            
            // A null tree is only logged here; it is still handed to the DOM transformation below.
            if((astClass == null) || (astTest == null)) {
                MessageFactory.debug("astClass or astTest null", JstParser.class);
                }
            
            // The instance is created only to reach a class loader for the token-type resources.
            Class aClass = new JavaStclass().getClass();
            // getResource returns null when the resource is absent, and openStream then throws a
            // NullPointerException, which none of the catch clauses below handle.
            URL urlTokentTypes = aClass.getClassLoader().getResource("org/ralravel/javacst/parse/engine/JavastTokenTypes.txt");

            InputStreamReader tokenTypes = new InputStreamReader(urlTokentTypes.openStream());
            // The class tree is converted with the class grammar's token names, so element names
            // match that grammar's token types.
            domFile = JstASTtoDOM.transform(astClass, tokenTypes);
            tokenTypes.close();
            // The root element is tagged with the absolute path so the merged DOM records which
            // file it came from.
            domFile.getDocumentElement().setAttribute("name", toParse.getAbsolutePath());
            
            URL urlTokentTypesTest = aClass.getClassLoader().getResource("org/ralravel/javacst/parse/engine/JavaFileForTestTokenTypes.txt");
            InputStreamReader testTokenTypes = new InputStreamReader(urlTokentTypesTest.openStream());
            // JstASTtoDOM creates a fresh Document on every transform, so domFile is not
            // overwritten by this second call.
            domTest = JstASTtoDOM.transform(astTest, testTokenTypes);
            testTokenTypes.close();

            // Must run after both transforms, because it copies nodes from domTest into domFile in
            // place.
            makeJavaSTdom(domFile,domTest);
        } catch (FileNotFoundException e) {
            throw new STParseException("File " + toParse.getPath()
                    + " cannot be found.", e);
        } catch (RecognitionException e) {
            throw new STParseException(e);
        } catch (TokenStreamException e) {
            throw new STParseException(e);
        } catch (IOException e) {
            throw new STParseException(e);
        }
        return domFile;
    }


    /**
     * Parse the input file
     * 
     * @param toParse
     *                Input file
     * @return The parsed AST
     * @throws FileNotFoundException
     * @throws RecognitionException
     * @throws TokenStreamException
     * @throws STParseException 
     */
    private static JavastAST parseClass(File toParse)
            throws FileNotFoundException, RecognitionException,
            TokenStreamException, STParseException {
        // Create a scanner that reads from the input stream

        FileInputStream s = new FileInputStream(toParse);

        // Call the selector initializer class
        JstSelector.initializeClassLexer(s);

        // Create a parser that reads from the scanner
        JavastRecognizer parser = new JavastRecognizer(
                JstSelector.getSelector());

        // The node class is set so the parser builds JavastAST nodes; the cast on getAST and the
        // line attributes in the DOM rely on it.
        parser.setASTFactory(new ASTFactory());
        parser.setASTNodeClass("org.ralravel.javacst.parse.JavastAST");
        parser.setFilename(toParse.getPath());
        // The original stream is kept so it can be put back both on success and in the finally
        // block.
        PrintStream err = System.err;
        try {
            ParserOutputStream pos = new ParserOutputStream();
            // From here on, ANTLR's error messages land in the pos buffer instead of the console.
            System.setErr(new PrintStream(pos));

            // start parsing at the compilationUnit rule
            parser.compilationUnit();
            // stderr is restored before any exception is thrown so later messages reach the
            // console again.
            System.setErr(err);
            if (pos.getMessage() != "") {
                // Any text the parser wrote to stderr is treated as a parse failure carrying that
                // text.
                throw new STParseException(pos.getMessage());
            }
            pos.close();
        } catch (STParseException | RecognitionException | TokenStreamException e) {
            // These are rethrown unchanged so that parse can wrap them, instead of the generic
            // handler below swallowing them.
            throw e;
        } catch (IOException e) {
            e.printStackTrace();
            MessageFactory
                    .warning(
                            "An exception happened when trying to read the output of the parser while parsing "
                                    + toParse.getPath(), JstParser.class);
        } catch (Exception e) {
            // Other failures are only reported; the method then returns whatever tree the parser
            // had built.
            e.printStackTrace();
            MessageFactory
            .warning(
                    "An exception happened when trying to read the output of the parser while parsing "
                            + toParse.getPath(), JstParser.class);

        } finally {
            // Also after a failed parse: stderr is given back and the file is closed.
            System.setErr(err);
            close(s, toParse);
        }
        // The root of the tree built by compilationUnit; it may be partial if a failure was only
        // warned about.
        return (JavastAST) parser.getAST();
    }



    /**
     * Close a parsed file; a failure is only a warning.
     */
    private static void close(FileInputStream s, File toParse) {
        try {
            s.close();
        } catch (IOException e) {
            MessageFactory.warning(
                    "An exception happened when trying to close the file "
                            + toParse.getPath(), JstParser.class);
        }
    }

    /**
     * @param toParse
     * @return
     * @throws FileNotFoundException
     * @throws RecognitionException
     * @throws TokenStreamException
     */
    private static JavastAST parseTests(File toParse)
            throws FileNotFoundException, RecognitionException,
            TokenStreamException, STParseException {
        // Create a scanner that reads from the input stream
        FileInputStream s = new FileInputStream(toParse);

        // Call the selector initializer class
        JstSelector.initializeTestLexer(s);

        // Create a parser that reads from the scanner
        JavaFileForTestParser parser = new JavaFileForTestParser(
                JstSelector.getSelector());

        parser.setASTFactory(new ASTFactory());
        parser.setASTNodeClass("org.ralravel.javacst.parse.JavastAST");
        parser.setFilename(toParse.getPath());
        PrintStream err = System.err;
        try {
            ParserOutputStream pos = new ParserOutputStream();
            System.setErr(new PrintStream(pos));

            // fichier is the start rule of the test-specification grammar, reading the same file
            // from its beginning.
            parser.fichier();
            System.setErr(err);
            if (pos.getMessage() != "") {
                // An STParseException raised here is not caught below and leaves the method after
                // the finally block runs.
                throw new STParseException(pos.getMessage());
            }
            pos.close();
        } catch (IOException e) {
            e.printStackTrace();
            MessageFactory
                    .warning(
                            "An exception happened when trying to read the output of the parser while parsing "
                                    + toParse.getPath(), JstParser.class);
        } finally {
            System.setErr(err);
            close(s, toParse);
        }
        return (JavastAST) parser.getAST();
    }

    /**
     * @param dFile
     * @param dTest
     */
    private static void makeJavaSTdom(Document dFile, Document dTest) {
        // Maps a tested class name to its TEST element. A duplicate name keeps only the last
        // CLASS_TEST seen.
        HashMap testMap = new HashMap();
        Element rootTestDoc = dTest.getDocumentElement();
        List listClassTest = DomBrowser.getElementChildsByTagName(
                rootTestDoc, "CLASS_TEST");

        for (int i = 0; i < listClassTest.size(); i++) {
            String testedClass = DomBrowser.getText(DomBrowser
                    .getFirstElementChildByTagName((Element) listClassTest
                            .get(i), "IDENT"));
            Element blocTest = DomBrowser.getFirstElementChildByTagName(
                    (Element) listClassTest.get(i), "TEST");
            // A CLASS_TEST without a TEST child adds no entry, so its class gets nothing appended.
            if (blocTest != null) {
                MessageFactory.debug("adding in testMap ->"+testedClass, JstParser.class);
                testMap.put(testedClass, blocTest);
            }
        }

        Element rootFileDocument = dFile.getDocumentElement();
        List listClass = DomBrowser.getElementChildsByTagName(
                rootFileDocument, "CLASS_DEF");
        List listInterface = DomBrowser.getElementChildsByTagName(
                rootFileDocument, "INTERFACE_DEF");
        // Interfaces go after classes in the same list, so both are matched against test names by
        // their IDENT text.
        listClass.addAll(listInterface);
        
        for (int i = 0; i < listClass.size(); i++) {
            String nameClass = DomBrowser
                    .getText(DomBrowser
                            .getFirstElementChildByTagName(
                                    (Element) listClass.get(i), "IDENT"));
            MessageFactory.debug("nameClass ->"+nameClass, JstParser.class);
            
            if (testMap.containsKey(nameClass)) {
                MessageFactory.debug("adding test into classe def ->"+nameClass, JstParser.class);
                // importNode makes a deep copy owned by dFile; nodes from dTest cannot be appended
                // to dFile directly.
                Node tmpNd = dFile.importNode((Element) testMap
                        .get(nameClass), true);
                ((Element) listClass.get(i)).appendChild(tmpNd);
            }
        }
    }
}
