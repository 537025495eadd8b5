// The "tcreate_code" lexer of the test grammar: pushed after "tcreate", it reads the raw
// expression up to ";" (strings, chars and braces may hold a ";") into an EXPR token and pops.

header {
package org.ralravel.javacst.parse.engine;

import org.ralravel.javacst.parse.JstSelector;
}

class TcreateCodeLexer extends Lexer;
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

// an empty expression: the parser reports it
SEMI
    :   ';'
        { JstSelector.pop(); }
    ;

// the text stops before "*/" so that a missing ";" is reported where the comment ends
EXPR
    :   ( STR | CHR | BRACES | { LA(2) != '/' }? '*' | ~(';' | '"' | '\'' | '{' | '*' | ' ' | '\t' | '\f' | '\n' | '\r') )
        (   options { generateAmbigWarnings = false; }
        :   STR | CHR | BRACES | NL | { LA(2) != '/' }? '*'
        |   ~(';' | '"' | '\'' | '{' | '*' | '\n' | '\r')
        )*
        ';'!
        { String t = $getText; $setText(t.trim()); JstSelector.pop(); }
    ;

protected STR
    :   '"' ( '\\' ~('\n' | '\r') | ~('"' | '\\' | '\n' | '\r') )* '"'
    ;

protected CHR
    :   '\'' ( '\\' ~('\n' | '\r') | ~('\'' | '\\' | '\n' | '\r') )* '\''
    ;

protected BRACES
    :   '{'
        (   options { generateAmbigWarnings = false; }
        :   STR | CHR | BRACES | NL | { LA(2) != '/' }? '*'
        |   ~('}' | '"' | '\'' | '{' | '*' | '\n' | '\r')
        )*
        '}'
    ;
