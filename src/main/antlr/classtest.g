// The "classTest" lexer of the test grammar: pushed by "mainTest" after a top-level class or
// interface keyword, it reads the class name (an IDENT token) and pops back.

header {
package org.ralravel.javacst.parse.engine;

import org.ralravel.javacst.parse.JstSelector;
}

class JavaClassForTestLexer extends Lexer;
options {
    importVocab = JavaFileForTest;
    k = 2;
    charVocabulary = '\u0000'..'\uFFFE';
    testLiterals = false;
}

WS
    :   ( ' ' | '\t' | '\f' | NL )+
        { $setType(Token.SKIP); }
    ;

protected NL
    :   ( options { generateAmbigWarnings = false; } : "\r\n" | '\r' | '\n' )
        { newline(); }
    ;

// comments between the keyword and the name
SLASH
    :   '/'
        (   '/' ( ~('\n' | '\r') )*
        |   '*' ( options { generateAmbigWarnings = false; } : { LA(2) != '/' }? '*' | NL | ~('*' | '\n' | '\r') )* "*/"
        )
        { $setType(Token.SKIP); }
    ;

IDENT
    :   ( 'a'..'z' | 'A'..'Z' | '_' | '$' | '\u0080'..'\uFFFE' )
        ( 'a'..'z' | 'A'..'Z' | '0'..'9' | '_' | '$' | '\u0080'..'\uFFFE' )*
        { JstSelector.pop(); }
    ;
