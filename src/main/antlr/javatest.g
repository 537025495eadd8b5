// The test grammar: the parser of the test sections of a Java file and its main lexer
// ("mainTest"), which scans the Java text for top-level classes and /* */ comments.
// The other test lexers (classtest.g, commenttest.g, testwords.g, tcreatecode.g, testcode.g)
// import this vocabulary; all of them share one input through JstSelector.

header {
package org.ralravel.javacst.parse.engine;

import antlr.TokenStreamRecognitionException;
import antlr.TokenStreamRetryException;
import org.ralravel.javacst.parse.JstSelector;
}

class JavaFileForTestParser extends Parser;
options {
    exportVocab = JavaFileForTest;
    buildAST = true;
    k = 1;
}

tokens {
    FICHIER; CLASS_TEST; IDENT; BEGIN_TEST; TEST; END_TEST; TCREATE; EXPR;
    TUNIT; TCASE; TSUITE; ROLE; COMMENT; TUNIT_OPTION; VERIF_TAG; FAIL_TAG;
    CODE_BLOC; PREAMB; POSTAMB; LIST; STRING_LITERAL; COMMA; SEMI; END_COMMENT;
}

// One FICHIER root with a CLASS_TEST for every top-level class or interface. Errors are written to
// System.err (reportError) and never thrown out of this rule.
fichier
    :   ( classTest )* EOF!
        { ## = #([FICHIER, "FICHIER"], ##); }
    ;
    exception
    catch [RecognitionException ex] {
        reportError(ex);
        fichier_AST = astFactory.make(new AST[] {astFactory.create(FICHIER, "FICHIER"), currentAST.root});
    }
    catch [TokenStreamException ex] {
        if (ex instanceof TokenStreamRecognitionException) {
            // a lexer error: the lexers have no file name, the parser has
            RecognitionException re = ((TokenStreamRecognitionException) ex).recog;
            if (re.fileName == null) {
                re.fileName = getFilename();
            }
            reportError(re);
        } else {
            reportError(ex.getMessage());
        }
        fichier_AST = astFactory.make(new AST[] {astFactory.create(FICHIER, "FICHIER"), currentAST.root});
    }

// CLASS_TEST(IDENT class name, TEST?)
classTest
    :   c:CLASS_TEST^ { #c.setText("CLASS_TEST"); } IDENT ( test )?
    ;

// TEST: the tcreate of the class, then units, cases and suites in source order
test
    :   b:BEGIN_TEST^ { #b.setType(TEST); #b.setText("TEST"); }
        ( tcreate )?
        ( tunit | tcase | tsuite )*
        END_TEST!
    ;

// TCREATE(EXPR): the EXPR text is the raw expression
tcreate
    :   TCREATE^ EXPR
    ;

// TUNIT(IDENT, ROLE, COMMENT?, TUNIT_OPTION, CODE_BLOC)
tunit
    :   TUNIT^ IDENT role ( comment )? tunitOption CODE_BLOC
    ;

tunitOption
    :   ( v:VERIF_TAG { #v.setText("VERIF_TAG"); } | f:FAIL_TAG { #f.setText("FAIL_TAG"); } )*
        { ## = #([TUNIT_OPTION, "TUNIT_OPTION"], ##); }
    ;

// TCASE(IDENT, ROLE, COMMENT?, then TCREATE, PREAMB, POSTAMB, LIST in any order and number)
tcase
    :   TCASE^ IDENT role ( comment )? ( tcreate | preamb | postamb | list )*
    ;

preamb
    :   PREAMB^ CODE_BLOC
    ;

postamb
    :   POSTAMB^ CODE_BLOC
    ;

// TSUITE(IDENT, ROLE, COMMENT?, LIST*)
tsuite
    :   TSUITE^ IDENT role ( comment )? ( list )*
    ;

// LIST(IDENT+): list a, b, c;
list
    :   LIST^ IDENT ( COMMA! IDENT )* SEMI!
    ;

role
    :   r:STRING_LITERAL { #r.setType(ROLE); }
    ;

comment
    :   c:STRING_LITERAL { #c.setType(COMMENT); }
    ;


// The "mainTest" lexer: skips strings, chars and // comments, counts braces, gives a CLASS_TEST
// token for a top-level class or interface keyword (then "classTest" reads the name) and hands
// every /* comment to "commentTest". Everything else gives no token.
class JavaFileForTestLexer extends Lexer;
options {
    exportVocab = JavaFileForTest;
    k = 2;
    charVocabulary = '\u0000'..'\uFFFE';
    testLiterals = false;
}

{
    // makes the selector read the next token from the lexer now selected
    private void retry() throws TokenStreamRetryException {
        throw new TokenStreamRetryException();
    }

    // brace depth: 0 outside every class body
    private int depth = 0;
    // the last significant character was a '.' (as in Foo.class)
    private boolean afterDot = false;
}

WS
    :   ( ' ' | '\t' | '\f' | NL )+
        { $setType(Token.SKIP); }
    ;

protected NL
    :   ( options { generateAmbigWarnings = false; } : "\r\n" | '\r' | '\n' )
        { newline(); }
    ;

SLASH
    :   '/'
        (   '/' ( ~('\n' | '\r') )*
        |   '*' { JstSelector.push(JstSelector.COMMENT_TEST); retry(); }
        |   { afterDot = false; }
        )
        { $setType(Token.SKIP); }
    ;

STRING
    :   '"' ( '\\' ( options { greedy = true; } : ~('\n' | '\r') )? | ~('"' | '\\' | '\n' | '\r') )* ( '"' )?
        { afterDot = false; $setType(Token.SKIP); }
    ;

CHAR
    :   '\'' ( '\\' ( options { greedy = true; } : ~('\n' | '\r') )? | ~('\'' | '\\' | '\n' | '\r') )* ( '\'' )?
        { afterDot = false; $setType(Token.SKIP); }
    ;

LCURLY
    :   '{'
        { depth++; afterDot = false; $setType(Token.SKIP); }
    ;

RCURLY
    :   '}'
        { depth--; afterDot = false; $setType(Token.SKIP); }
    ;

DOT
    :   '.'
        { afterDot = true; $setType(Token.SKIP); }
    ;

WORD
    :   ( 'a'..'z' | 'A'..'Z' | '0'..'9' | '_' | '$' | '\u0080'..'\uFFFE' )+
        {
            String w = $getText;
            if (depth == 0 && !afterDot && (w.equals("class") || w.equals("interface"))) {
                $setType(CLASS_TEST);
                JstSelector.push(JstSelector.CLASS_TEST);
            } else {
                $setType(Token.SKIP);
            }
            afterDot = false;
        }
    ;

OTHER
    :   ~( ' ' | '\t' | '\f' | '\n' | '\r' | '/' | '"' | '\'' | '{' | '}' | '.'
         | 'a'..'z' | 'A'..'Z' | '0'..'9' | '_' | '$' | '\u0080'..'\uFFFE' )
        { afterDot = false; $setType(Token.SKIP); }
    ;
