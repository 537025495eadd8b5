// The "commentTest" lexer of the test grammar: pushed by "mainTest" after "/*", it scans the
// comment. A "begin-ctest" word gives a BEGIN_TEST token and hands over to "javaTest"; "*/" pops
// back to "mainTest". A comment without begin-ctest gives no token.

header {
package org.ralravel.javacst.parse.engine;

import antlr.TokenStreamRetryException;
import org.ralravel.javacst.parse.JstSelector;
}

class JavaCommentForTestLexer extends Lexer;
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

NL
    :   ( options { generateAmbigWarnings = false; } : "\r\n" | '\r' | '\n' )
        { newline(); $setType(Token.SKIP); }
    ;

STAR
    :   '*'
        (   '/' { JstSelector.pop(); retry(); }
        |
        )
        { $setType(Token.SKIP); }
    ;

WORD
    :   ( 'a'..'z' | 'A'..'Z' | '0'..'9' | '_' | '-' )+
        {
            if ($getText.equals("begin-ctest")) {
                $setType(BEGIN_TEST);
                JstSelector.pop();
                JstSelector.push(JstSelector.JAVA_TEST);
            } else {
                $setType(Token.SKIP);
            }
        }
    ;

OTHER
    :   ~( '\n' | '\r' | '*' | 'a'..'z' | 'A'..'Z' | '0'..'9' | '_' | '-' )
        { $setType(Token.SKIP); }
    ;
