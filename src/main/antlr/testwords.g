// The "javaTest" lexer of the test grammar: reads the words of a test section after begin-ctest.
// "tcreate" hands the expression to "tcreate_code", "{" hands the code to "test_code",
// "end-ctest" goes back to "commentTest" for the rest of the comment. A "*/" before end-ctest
// gives an END_COMMENT token (an error for the parser) and goes back to "mainTest".

header {
package org.ralravel.javacst.parse.engine;

import antlr.TokenStreamRetryException;
import org.ralravel.javacst.parse.JstSelector;
}

class JavaTestLexer extends Lexer;
options {
    importVocab = JavaFileForTest;
    k = 2;
    charVocabulary = '\u0000'..'\uFFFE';
    testLiterals = false;
}

{
    // makes the selector read the next token from the lexer now selected
    private void retry() throws TokenStreamRetryException {
        throw new TokenStreamRetryException();
    }
}

WS
    :   ( ' ' | '\t' | '\f' | NL )+
        { $setType(Token.SKIP); }
    ;

protected NL
    :   ( options { generateAmbigWarnings = false; } : "\r\n" | '\r' | '\n' )
        { newline(); }
    ;

SL_COMMENT
    :   "//" ( ~('\n' | '\r') )*
        { $setType(Token.SKIP); }
    ;

END_COMMENT
    :   "*/"
        { JstSelector.pop(); }
    ;

// the quotes are not kept
STRING_LITERAL
    :   '"'! ( '\\' ~('\n' | '\r') | ~('"' | '\\' | '\n' | '\r') )* '"'!
    ;

COMMA
    :   ','
    ;

SEMI
    :   ';'
    ;

LCURLY
    :   '{'
        { JstSelector.push(JstSelector.CODE_TEST); retry(); }
    ;

// names (possibly qualified: a.b.C.name), the test words and end-ctest
IDENT
    :   ( 'a'..'z' | 'A'..'Z' | '_' | '$' | '\u0080'..'\uFFFE' )
        ( 'a'..'z' | 'A'..'Z' | '0'..'9' | '_' | '$' | '.' | '\u0080'..'\uFFFE' )*
        ( { $getText.equals("end") }? "-ctest" )?
        {
            String w = $getText;
            if (w.equals("tcreate")) {
                $setType(TCREATE);
                JstSelector.push(JstSelector.TCREATE_CODE_TEST);
            } else if (w.equals("tunit")) {
                $setType(TUNIT);
            } else if (w.equals("tcase")) {
                $setType(TCASE);
            } else if (w.equals("tsuite")) {
                $setType(TSUITE);
            } else if (w.equals("list")) {
                $setType(LIST);
            } else if (w.equals("preamb")) {
                $setType(PREAMB);
            } else if (w.equals("postamb")) {
                $setType(POSTAMB);
            } else if (w.equals("verif")) {
                $setType(VERIF_TAG);
            } else if (w.equals("fail")) {
                $setType(FAIL_TAG);
            } else if (w.equals("end-ctest")) {
                $setType(END_TEST);
                JstSelector.pop();
                JstSelector.push(JstSelector.COMMENT_TEST);
            }
        }
    ;
